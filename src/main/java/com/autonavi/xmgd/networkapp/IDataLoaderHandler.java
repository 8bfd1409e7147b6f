/*
 * Declares a paged loader: callers register IDataLoadedCallback observers, ask for the next page
 * with getNext or for values with getValues, and receive each batch through notifyObservers.
 * removeAll stops loading when the UI is destroyed.
 */
package com.autonavi.xmgd.networkapp;

import java.util.ArrayList;

/**
 * <p>
 * 数据加载处理管理接口
 * <p>
 * 用于统一管理数据加载、子项移除等接口
 */
public interface IDataLoaderHandler<T> {
    /**
     * 子项加载完毕回调
     */
    public interface IDataLoadedCallback<T> {
        void dataLoaded(ArrayList<T> arrayList, boolean isDone);
    }

    /**
     * 获取已加载子项总数
     */
    int getCurItems();

    /**
     * 获取设定加载子项总数上限
     */
    int getMaxItems();

    /**
     * 加载下一页子项
     */
    void getNext();

    /**
     * 加载子项值（区别于加载子项名称）
     */

    void getValues();

    /**
     * 判断是否正在加载
     */
    boolean isLoading();

    /**
     * 通知加载完毕观察对象
     */
    void notifyObservers(ArrayList<T> arrayList, boolean isDone);

    /**
     * 注册加载完毕观察对象
     */
    void registerObserver(IDataLoadedCallback<T> o);

    /**
     * 取消加载，通常在销毁UI时使用
     */
    void removeAll();

    /**
     * 移除加载完毕观察对象
     */
    void removeObserver(IDataLoadedCallback<T> o);
}
