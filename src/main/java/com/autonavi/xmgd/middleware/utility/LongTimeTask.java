/*
 * Runs an ILongTimeTask, passed as the first execute argument, on the AsyncTask background thread
 * and forwards AsyncTask callbacks to it, with the background result handed to onFinish.
 */
package com.autonavi.xmgd.middleware.utility;

import android.os.AsyncTask;

public class LongTimeTask extends AsyncTask {

    public interface ILongTimeTask{
        void onFinish(Object obj);
        void onProgressUpdate(int progress, int max);
        void onCancelled();
        Object doLongTimeTask();
        void onPreExecute();
    }

    private ILongTimeTask task;

    @Override
    protected Object doInBackground(Object... params) {
        Object ret = null;
        // If no argument is given, or the first one is not an ILongTimeTask, task stays null, the
        // result is null, and every later callback returns without doing anything.
        task = null;
        if( params == null )
            return ret;
        if( params.length > 0 ){
            if( params[0] instanceof ILongTimeTask ){
                task = (ILongTimeTask)params[0];
                ret = task.doLongTimeTask();
            }
        }
        return ret;
    }

    @Override
    protected void onProgressUpdate(Object ...values) {
        if( task == null )
            return;
        // Progress must be published as two Integers, progress then max; fewer values throw
        // ArrayIndexOutOfBoundsException.
        task.onProgressUpdate((Integer)values[0], (Integer)values[1]);
    }

    @Override
    protected void onCancelled() {
        if( task == null )
            return;
        task.onCancelled();
    }

    @Override
    protected void onPreExecute(){
        if( task == null )
            return;
        task.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object result) {
        if( task == null )
            return;
        task.onFinish(result);
    }

}
