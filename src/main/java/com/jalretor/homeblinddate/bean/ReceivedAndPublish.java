/*
 * Groups four lists of NearbyUser records into one serializable value: received and sent ZhaoQin
 * entries, and sent and received red packets. Each list is null until its setter runs.
 */
package com.jalretor.homeblinddate.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ReceivedAndPublish implements Serializable {
	private static final long serialVersionUID = 1646602386178280908L;

	private ArrayList<NearbyUser> receiveZhaoQinList;
	private ArrayList<NearbyUser> sendRedPacketList;
	private ArrayList<NearbyUser> receiveRedPacketList;
	private ArrayList<NearbyUser> sendZhaoQinList;

	public ArrayList<NearbyUser> getReceiveZhaoQinList() {
		// Returns the held list itself rather than a copy, so adding to or removing from the
		// result changes this object's contents.
		return receiveZhaoQinList;
	}

	public void setReceiveZhaoQinList(ArrayList<NearbyUser> receiveZhaoQinList) {
		this.receiveZhaoQinList = receiveZhaoQinList;
	}

	public ArrayList<NearbyUser> getSendRedPacketList() {
		return sendRedPacketList;
	}

	public void setSendRedPacketList(ArrayList<NearbyUser> sendRedPacketList) {
		this.sendRedPacketList = sendRedPacketList;
	}

	public ArrayList<NearbyUser> getReceiveRedPacketList() {
		return receiveRedPacketList;
	}

	public void setReceiveRedPacketList(
			ArrayList<NearbyUser> receiveRedPacketList) {
		this.receiveRedPacketList = receiveRedPacketList;
	}

	public ArrayList<NearbyUser> getSendZhaoQinList() {
		return sendZhaoQinList;
	}

	public void setSendZhaoQinList(ArrayList<NearbyUser> sendZhaoQinList) {
		this.sendZhaoQinList = sendZhaoQinList;
	}
}
