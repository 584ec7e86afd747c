package com.ai9475.mimi.bean;

/**
 * 高级检索条件：标题及各项选择条件（0为不限）
 */
public class SearchItem {

	private String title;
	private int sex;
	private int currentAgeCate;
	private int degree;
	private int jobPosition;
	private int familyState;
	private int income;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public int getCurrentAgeCate() {
		return currentAgeCate;
	}
	public void setCurrentAgeCate(int currentAgeCate) {
		this.currentAgeCate = currentAgeCate;
	}
	public int getDegree() {
		return degree;
	}
	public void setDegree(int degree) {
		this.degree = degree;
	}
	public int getJobPosition() {
		return jobPosition;
	}
	public void setJobPosition(int jobPosition) {
		this.jobPosition = jobPosition;
	}
	public int getFamilyState() {
		return familyState;
	}
	public void setFamilyState(int familyState) {
		this.familyState = familyState;
	}
	public int getIncome() {
		return income;
	}
	public void setIncome(int income) {
		this.income = income;
	}
}
