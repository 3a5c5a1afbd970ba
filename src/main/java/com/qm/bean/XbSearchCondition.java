/*
 * Keeps one search request's filters and paging state and writes them into a request file name.
 * Gender and fee are bit sets where both bits set means no filter. setPage turns a page number
 * into a start offset using limit and the total from the last result, and appendToUrl joins all
 * fields with underscores.
 */
package com.qm.bean;

public class XbSearchCondition{
	public static final int CONDITION_ALL = 0;
	public static final int GENDER_BOY = 1;
	public static final int GENDER_GIRL = 2;
	public static final int FEE_FREE = 1;
	public static final int FEE_PRICED = 2;
	public static final int ORDER_NEW = 0;
	public static final int ORDER_HOT = 1;
	public static final int ORDER_SCORE = 2;
	public static final int AGE_MIN = -1;
	public static final int AGE_MAX = 6;
	
	private int category;//分类筛选
	private int type;//类型筛选
	private int age = AGE_MIN;//年龄筛选
	/**
	 * Both bits set means any gender; appendToUrl writes this case as 0.
	 */
	private int gender = GENDER_GIRL|GENDER_BOY;//性别筛选
	private int fee = FEE_FREE|FEE_PRICED;
	private int order = 0;//排序规则
	private String kw;//搜索关键词
	private int start;//请求位置
	private int limit = 20;//请求数量
	private int total;//总数
		
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	/**
	 * Clamped so age never passes AGE_MAX; decreaseAge clamps at AGE_MIN the same way.
	 */
	public void increaseAge(){
		this.age++;
		if(age>AGE_MAX){
			age = AGE_MAX;
		}
	}
	public void decreaseAge(){
		this.age--;
		if(age<AGE_MIN){
			age = AGE_MIN;
		}
	}
	public void clearAge(){
		// Sets 0 rather than AGE_MIN, so this is not the constructor default.
		this.age = 0;
	}
	public int getGender() {
		return gender;
	}
	public void addGender(int gen) {
		this.gender |= gen;
	}
	public void delGender(int gen){
		// Clears only the given bits; e.g. gender 3 with delGender(GENDER_BOY) leaves 2.
		this.gender &= (~gen);
	}
	public int getFee(){
		return fee;
	}
	public void addFeeType(int f){
		this.fee |= f;
	}
	public void delFeeType(int f){
		this.fee &= (~f);
	}
	public String getKw() {
		return kw;
	}
	public void setKw(String kw) {
		this.kw = kw;
	}
	public int getStart() {
		return start;
	}
	/**
	 * 设置页数
	 * @param page
	 * @return true当页码正确,false当页码超限
	 */
	public boolean setPage(int page) {
		// Page 0 restarts paging and forgets the known total.
		if(page==0){
			total = 0;
			start = 0;
		}else if(limit*page>total){
			return false;
		}else{
			this.start = limit * page;
		}
		return true;
	}
	public int getLimit() {
		return limit;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	/**
	 * E.g. type 1, category 2, age -1, both genders, both fees, start 0, limit 20, total 0, order
	 * 0 appends "1_2_-1_0_0_0_20_0_0.xml".
	 */
	public String appendToUrl(String url){
		return new StringBuilder(url)
			.append(type).append("_")
			.append(category).append("_")
			.append(age).append("_")
			.append((gender==(GENDER_GIRL|GENDER_BOY))?0:gender).append("_")//三种情况选一(默认|女生|男生)
			.append((fee==(FEE_FREE|FEE_PRICED))?0:fee).append("_")
			.append(start).append("_")
			.append(limit).append("_")
			.append(total).append("_")
			.append(order).append(".xml")//排序
			.toString();
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
}
