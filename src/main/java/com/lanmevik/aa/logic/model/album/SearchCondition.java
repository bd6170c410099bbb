/*
 * Holds a set of search filters as a Serializable bean. It has text fields for place, education,
 * salary, sex and several other options, plus int bounds for age and height ranges. Each field has
 * a plain getter and setter with no checks, so strings stay null and ints stay 0 until they are
 * set.
 */
package com.lanmevik.aa.logic.model.album;

import java.io.Serializable;

/**
 * None of the thirteen fields is transient, so Java serialization writes all of them.
 */
public class SearchCondition implements Serializable {

	private String city;

	private String eduLevel;

	private String emot;

	/**
	 * The setters never compare the end bound with the start bound, so any pair the caller sets is
	 * kept as given.
	 */
	private int endAge;

	private int endHeight;

	private String love;

	private String lovePart;

	private String province;

	private String salary;

	private String sex;

	private String sexOppion;

	/**
	 * A value of 0 stands both for an unset start bound and for an actual zero, because ints
	 * default to 0.
	 */
	private int startAge;

	private int startHeight;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getEduLevel() {
		return eduLevel;
	}

	public void setEduLevel(String eduLevel) {
		this.eduLevel = eduLevel;
	}

	public String getEmot() {
		return emot;
	}

	public void setEmot(String emot) {
		this.emot = emot;
	}

	public int getEndAge() {
		return endAge;
	}

	public void setEndAge(int endAge) {
		this.endAge = endAge;
	}

	public int getEndHeight() {
		return endHeight;
	}

	public void setEndHeight(int endHeight) {
		this.endHeight = endHeight;
	}

	public String getLove() {
		return love;
	}

	public void setLove(String love) {
		this.love = love;
	}

	public String getLovePart() {
		return lovePart;
	}

	public void setLovePart(String lovePart) {
		this.lovePart = lovePart;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSexOppion() {
		return sexOppion;
	}

	public void setSexOppion(String sexOppion) {
		this.sexOppion = sexOppion;
	}

	public int getStartAge() {
		return startAge;
	}

	public void setStartAge(int startAge) {
		this.startAge = startAge;
	}

	public int getStartHeight() {
		return startHeight;
	}

	public void setStartHeight(int startHeight) {
		this.startHeight = startHeight;
	}

}
