/*
 * Holds one staff card's fields as plain strings: card number, staff and ent ids, short name,
 * contract end date, contract description, ent_firstword and a title. Each field has a getter and
 * setter that store and return the value unchanged. Nothing here parses the contract end date or
 * checks any field, so values stay exactly as set and unset ones stay null.
 */
package com.altevan.Fitness.model;

public class Staffcard {
    private String staff_cardnumber;
    private String staff_id;
    private String ent_id;
    private String shortname;
    private String contract_endtime_date;
    private String contract_desc;
    private String ent_firstword;
    private String staffcard_title;
    
    
	public String getStaff_cardnumber() {
		return staff_cardnumber;
	}
	public void setStaff_cardnumber(String staff_cardnumber) {
		this.staff_cardnumber = staff_cardnumber;
	}
	public String getStaff_id() {
		return staff_id;
	}
	public void setStaff_id(String staff_id) {
		this.staff_id = staff_id;
	}
	public String getEnt_id() {
		return ent_id;
	}
	public void setEnt_id(String ent_id) {
		this.ent_id = ent_id;
	}
	public String getShortname() {
		return shortname;
	}
	public void setShortname(String shortname) {
		this.shortname = shortname;
	}
	public String getContract_endtime_date() {
		return contract_endtime_date;
	}
	public void setContract_endtime_date(String contract_endtime_date) {
		this.contract_endtime_date = contract_endtime_date;
	}
	public String getContract_desc() {
		return contract_desc;
	}
	public void setContract_desc(String contract_desc) {
		this.contract_desc = contract_desc;
	}
	public String getEnt_firstword() {
		return ent_firstword;
	}
	public void setEnt_firstword(String ent_firstword) {
		this.ent_firstword = ent_firstword;
	}
	public String getStaffcard_title() {
		return staffcard_title;
	}
	public void setStaffcard_title(String staffcard_title) {
		this.staffcard_title = staffcard_title;
	}
   
}
