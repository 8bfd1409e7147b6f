/*
 * Reads the serving cell from the TelephonyManager and packs it into CellIdInfo records.
 * getCellIdInfo builds the list, getNearCellIdInfo takes its first entry, and getComposeCellId
 * flattens that entry into a pipe-separated string. GPRS, EDGE, HSDPA and UMTS networks are read
 * as GSM: the serving cell plus its neighbours. CDMA, EVDO_A and 1xRTT networks are read as one
 * CDMA base station. Every other network type, and any exception, yields null. The manager, cell
 * location, lac, mcc and mnc of the latest lookup are kept in fields and overwritten on each call.
 */
package com.autonavi.xmgd.networkapp;

import android.content.Context;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.List;

public class CellIdInfoManager {
	/**
	 * Holder for one cell: GSM entries fill cellId and locationAreaCode, CDMA entries fill the
	 * base station, networkId and systemId fields, and both fill the country and network codes.
	 */
	public static class CellIdInfo {
		public String mobileCountryCode;
		public String mobileNetworkCode;
		public int locationAreaCode;
		public int cellId;
		public String radioType;//gsm or cdma
		public int baseStationId;
        public int baseStationLongitude;
        public int baseStationLatitude;
        public int networkId;
        public int systemId;
		
        public CellIdInfo() {
        	//cellId 用户驻留的小区的cellid;
        	//mobileNetworkCode 网络号;
        	//locationAreaCode 对应 lac;
        	//mobileCountryCode 国家号;
		}
        
		@Override
		public String toString() {
			// String fields that were never set print as null here.
			return cellId + "," + mobileNetworkCode + "," + locationAreaCode
						+ "," + mobileCountryCode + "," + radioType;
		}
		

	}

	private TelephonyManager manager = null;
	private String current_ci;
	private GsmCellLocation gsm = null;
	private CdmaCellLocation cdma = null;
	private int lac;
	private String mcc;
	private String mnc;
	
	public CellIdInfoManager() {
	}

	/**
	 * 获取一个保存mnc/lac/cellid的字符串，以|隔开
	 * 
	 * @param context
	 * @return
	 */
	public String getComposeCellId(Context context) {
		CellIdInfo cii = getNearCellIdInfo(context);

		// A null result becomes the fixed string 0|0|0; otherwise, for example, mnc 01, lac 4120
		// and cell 30001 give 01|4120|30001.
		String composeCellId;
		if (null != cii)
			composeCellId = cii.mobileNetworkCode + "|" + cii.locationAreaCode
					+ "|" + cii.cellId;
		else
			composeCellId = "0|0|0";
		return composeCellId;
	}

	/**
	 * 获取当前的基站信息（列表的第一个），获取失败时返回null
	 * 
	 * @param context
	 * @return
	 */
	public CellIdInfo getNearCellIdInfo(Context context) {
		ArrayList<CellIdInfo> cii = getCellIdInfo(context);

		CellIdInfo ci;
		// Any non-null list holds at least the serving cell, because both branches of
		// getCellIdInfo add it before returning, so get(0) never meets an empty list.
		if (null != cii)
			ci = cii.get(0);
		else
			ci = null;
		return ci;
	}

	/**
	 * 获取当前手机的基站信息，列表的第一个为当前的基站信息。
	 * 
	 * @param context
	 * @return
	 */
	public ArrayList<CellIdInfo> getCellIdInfo(Context context) {
		ArrayList<CellIdInfo> l = null;

		try {
			manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			l = new ArrayList<CellIdInfo>();

			CellIdInfo info = new CellIdInfo();
			switch (manager.getPhoneType()) {
			case TelephonyManager.PHONE_TYPE_CDMA:
				break;
			case TelephonyManager.PHONE_TYPE_GSM:
				break;
			case TelephonyManager.PHONE_TYPE_NONE:
				break;
			default:
				break;
			}
			int networkType = manager.getNetworkType();
			if (networkType == TelephonyManager.NETWORK_TYPE_GPRS
					|| networkType == TelephonyManager.NETWORK_TYPE_EDGE
					|| networkType == TelephonyManager.NETWORK_TYPE_HSDPA
					|| networkType == TelephonyManager.NETWORK_TYPE_UMTS) {

				gsm = (GsmCellLocation) manager.getCellLocation();

				if (gsm == null) {
					return null;
				}

				lac = gsm.getLac();
				// The operator string is split into its first three characters for mcc and the
				// next two for mnc; a string shorter than five characters throws, and the catch
				// below turns that into a null result.
				mcc = manager.getNetworkOperator().substring(0, 3);
				mnc = manager.getNetworkOperator().substring(3, 5);

				info.cellId = gsm.getCid();
				info.mobileCountryCode = mcc;
				info.mobileNetworkCode = mnc;
				info.locationAreaCode = lac;
				info.radioType = "gsm";

				l.add(info);

				// Each neighbour entry gets only its own cell id; the country, network and area
				// codes are copied from the serving cell.
				List<NeighboringCellInfo> tNeighList = manager
						.getNeighboringCellInfo();

				for (int i = 0, size = tNeighList == null ? 0 : tNeighList.size(); i < size; i++) {
					info = new CellIdInfo();
					info.cellId = tNeighList.get(i).getCid();
					info.mobileCountryCode = mcc;
					info.mobileNetworkCode = mnc;
					info.locationAreaCode = lac;
					l.add(info);
				}
			} else if (networkType == TelephonyManager.NETWORK_TYPE_CDMA
					|| networkType == TelephonyManager.NETWORK_TYPE_EVDO_A
					|| networkType == TelephonyManager.NETWORK_TYPE_1xRTT) {
				cdma = (CdmaCellLocation) manager.getCellLocation();
				if (cdma == null) {
					return null;
				}
				String operator = manager.getSimOperator();
				manager.getSimState();
				
				mcc = operator.substring(0, 3);
				mnc = operator.substring(3, 5);

				info.mobileNetworkCode = mnc;
				info.mobileCountryCode = mcc;
				info.baseStationId = cdma.getBaseStationId();
				info.baseStationLongitude = cdma.getBaseStationLongitude();
				info.baseStationLatitude = cdma.getBaseStationLatitude();
                info.networkId = cdma.getNetworkId();
				info.systemId = cdma.getSystemId();
				info.radioType = "cdma";

				l.add(info);
			} else {
				l = null;
			}
		} catch (Exception ex) {
			l = null;
		}

		return l;
	}

}
