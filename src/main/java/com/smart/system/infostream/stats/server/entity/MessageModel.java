/*
 * Pairs one JSON payload string with lists of database row ids: those whose events were packed
 * into the payload and those whose stored JSON could not be parsed. Each constructor chains to the
 * one before it and adds one list, so lists not passed stay null. Getters return the held list
 * objects themselves.
 */
package com.smart.system.infostream.stats.server.entity;

import java.util.List;

public class MessageModel {
	public String jsonData;
	public List<Integer> iscDbRowIds = null;
	/**
	 * Row ids of the events that made it into jsonData.
	 */
	public List<Integer> commonDbRowIds = null;
	/**
	 * Row ids left out of jsonData because their value or attr text failed to parse.
	 */
	public List<Integer> commonDbJsonCreateFailRowIds = null;

	public MessageModel(String jsonData) {
		this.jsonData = jsonData;
	}
	
	public MessageModel(String jsonData,List<Integer> iscDbRowIds){
		this(jsonData);
		this.iscDbRowIds = iscDbRowIds;
	}
	
	public MessageModel(String jsonData,List<Integer> iscDbRowIds,List<Integer> commonDbRowIds){
		this(jsonData,iscDbRowIds);
		this.commonDbRowIds = commonDbRowIds;
	}
	
	public MessageModel(String jsonData,List<Integer> iscDbRowIds,
			List<Integer> commonDbRowIds,List<Integer> commonDbJsonCreateFailRowIds){
		this(jsonData,iscDbRowIds,commonDbRowIds);
		this.commonDbJsonCreateFailRowIds = commonDbJsonCreateFailRowIds;
	}
	
	public List<Integer> getCommonDbJsonCreateFailRowIds() {
		return commonDbJsonCreateFailRowIds;
	}
	public List<Integer> getCommonDbRowIds() {
		return commonDbRowIds;
	}
	public List<Integer> getIscDbRowIds() {
		return iscDbRowIds;
	}
	public String getJsonData() {
		return jsonData;
	}
	
	public void setCommonDbJsonCreateFailRowIds(
			List<Integer> commonDbJsonCreateFailRowIds) {
		this.commonDbJsonCreateFailRowIds = commonDbJsonCreateFailRowIds;
	}

	public void setCommonDbRowIds(List<Integer> commonDbRowIds) {
		this.commonDbRowIds = commonDbRowIds;
	}

	public void setIscDbRowIds(List<Integer> iscDbRowIds) {
		this.iscDbRowIds = iscDbRowIds;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	@Override
	public String toString() {
		// Lists print through their own toString, so null lists show as "null".
		return "MessageModel{" + "jsonData='" + jsonData + '\''
				+ ", iscDbRowIds=" + iscDbRowIds + ", commonDbRowIds="
				+ commonDbRowIds + ", commonDbJsonCreateFailRowIds="
				+ commonDbJsonCreateFailRowIds + '}';
	}
}
