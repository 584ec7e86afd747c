/*
 * Static lookup tables map integer codes to display labels for option lists such as categories,
 * ages, audit status, sex, education, income, job, family situation and star level. A static
 * initializer fills each Pair list once, when the class loads. Public setters can replace any list
 * reference, and every later lookup then reads the replacement. The lookup helpers scan a list
 * from the start and return the first Pair whose key or label matches, or null or "" when nothing
 * matches. Separate String arrays hold only the label text, in display order.
 */
package com.ai9475.mimi.common;

import com.ai9475.mimi.bean.Pair;

import java.util.ArrayList;
import java.util.List;

public class MimiConfigData {
	
	/**
	 * The Pair lists are public, static and mutable, so every caller shares the same instances.
	 * Adding to or clearing a list obtained from a getter changes what all lookups see.
	 */
	public static List<Pair> mimiCateArr = new ArrayList<Pair>();
	public static List<Pair> currentAgeArr = new ArrayList<Pair>();
	public static List<Pair> currentAgeCateArr = new ArrayList<Pair>();
	public static List<Pair> auditArr = new ArrayList<Pair>();
	public static List<Pair> degreeArr = new ArrayList<Pair>();
	public static List<Pair> jobPositionArr = new ArrayList<Pair>();
	public static List<Pair> familyStateArr = new ArrayList<Pair>();
	public static List<Pair> incomeArr = new ArrayList<Pair>();
	public static List<Pair> sexArr = new ArrayList<Pair>();
	public static List<Pair> starsArr = new ArrayList<Pair>();
	
	/**
	 * Label arrays carry no keys. Array index equals key only where keys run 0, 1, 2... in the
	 * same order. That does not hold here, since 爱情 sits at index 4 but has key 13 in mimiCateArr.
	 */
	public static String[] mimiCateStrArr = new String[] { "选择", "生活经历", "心事隐私", "婚姻", "爱情", "人际交往", "求助", "发泄", "工作职场", "家庭", "故事", "忿悔", "独白", "心理", "其它"};
	/**
	 * 69 entries, ages 12 through 80, with no leading 选择 entry, so index i holds age 12+i.
	 * currentAgeArr has 70 entries and starts with key 0.
	 */
	public static String[] currentAgeStrArr = new String[]{ "12岁", "13岁", "14岁", "15岁", "16岁", "17岁", "18岁", "19岁", "20岁", "21岁", "22岁", "23岁", "24岁", "25岁", "26岁", "27岁", "28岁", "29岁", "30岁", "31岁", "32岁", "33岁", "34岁", "35岁", "36岁", "37岁", "38岁", "39岁", "40岁", "41岁", "42岁", "43岁", "44岁", "45岁", "46岁", "47岁", "48岁", "49岁", "50岁", "51岁", "52岁", "53岁", "54岁", "55岁", "56岁", "57岁", "58岁", "59岁", "60岁", "61岁", "62岁", "63岁", "64岁", "65岁", "66岁", "67岁", "68岁", "69岁", "70岁", "71岁", "72岁", "73岁", "74岁", "75岁", "76岁", "77岁", "78岁", "79岁", "80岁" };
	public static String[] currentAgeCateStrArr = new String[]{"选择", "小于16岁", "16-20岁", "20-25岁", "25-30岁", "30-40岁", "40以上"};
	public static String[] auditStrArr = new String[]{"正常显示", "临时关闭"};
	public static String[] degreeStrArr = new String[]{"选择", "高中以下", "高中", "专科", "本科", "硕士", "博士"};
	public static String[] jobPositionStrArr = new String[]{"选择", "学生", "自由职业", "待业中", "医疗业", "律师", "教育业", "旅游", "金融", "航空", "建筑业", "公务员", "工程师", "军人", "IT互联网行业", "服务行业", "制造业", "销售/市场", "非盈利组织", "农渔牧", "杂工", "其它"};
	public static String[] familyStateStrArr = new String[]{"选择", "家庭完整", "单亲家庭", "跟爷爷奶奶", "跟亲戚或朋友", "一个人生活"};
	public static String[] incomeStrArr = new String[]{"选择", "无收入", "2000以下", "2000-3000", "3000-5000", "5000-8000", "8000-12000", "12000-20000", "20000以上"};
	public static String[] sexStrArr = new String[]{"选择", "男", "女"};
	public static String[] starsStrArr = new String[]{"普通", "一星", "二星", "三星", "四星", "五星", "六星"};
	
	static {
		// Key 0 with the placeholder label comes first. The loop then adds keys 12 to 80 inclusive
		// (69 entries), so each age key equals the age itself: key 25 maps to "25岁".
		currentAgeArr.add(new Pair(0, "选择"));
		for (int i = 12; i < 81; i++) {
			currentAgeArr.add(new Pair(i, i + "岁"));
		}
		
		mimiCateArr.add(new Pair(0, "选择"));
		mimiCateArr.add(new Pair(1, "生活经历"));
		mimiCateArr.add(new Pair(2, "心事隐私"));
		mimiCateArr.add(new Pair(3, "婚姻"));
		// Key 13 is inserted out of numeric order. List order is display order, so lookups must
		// match by key, not by position.
		mimiCateArr.add(new Pair(13, "爱情"));
		mimiCateArr.add(new Pair(4, "人际交往"));
		mimiCateArr.add(new Pair(5, "求助"));
		mimiCateArr.add(new Pair(6, "发泄"));
		mimiCateArr.add(new Pair(7, "工作职场"));
		mimiCateArr.add(new Pair(8, "家庭"));
		mimiCateArr.add(new Pair(9, "故事"));
		mimiCateArr.add(new Pair(10, "忿悔"));
		mimiCateArr.add(new Pair(11, "独白"));
		mimiCateArr.add(new Pair(12, "心理"));
		// Catch-all key 100 breaks the consecutive sequence; jobPositionArr uses the same key for
		// its last entry.
		mimiCateArr.add(new Pair(100, "其它"));
		
		// Audit keys are 1 and 4, not consecutive, and this list has no key-0 placeholder.
		auditArr.add(new Pair(1, "正常显示"));
		auditArr.add(new Pair(4, "临时关闭"));
		
		sexArr.add(new Pair(0, "选择"));
		sexArr.add(new Pair(1, "男"));
		sexArr.add(new Pair(2, "女"));
		
		degreeArr.add(new Pair(0, "选择"));
		degreeArr.add(new Pair(1, "高中以下"));
		degreeArr.add(new Pair(2, "高中"));
		degreeArr.add(new Pair(3, "专科"));
		degreeArr.add(new Pair(4, "本科"));
		degreeArr.add(new Pair(5, "硕士"));
		degreeArr.add(new Pair(6, "博士"));
		
		incomeArr.add(new Pair(0, "选择"));
		incomeArr.add(new Pair(1, "无收入"));
		incomeArr.add(new Pair(2, "2000以下"));
		incomeArr.add(new Pair(3, "2000-3000"));
		incomeArr.add(new Pair(4, "3000-5000"));
		incomeArr.add(new Pair(5, "5000-8000"));
		incomeArr.add(new Pair(6, "8000-12000"));
		incomeArr.add(new Pair(7, "12000-20000"));
		incomeArr.add(new Pair(8, "20000以上"));
		
		jobPositionArr.add(new Pair(0, "选择"));
		jobPositionArr.add(new Pair(1, "学生"));
		jobPositionArr.add(new Pair(2, "自由职业"));
		jobPositionArr.add(new Pair(3, "待业中"));
		jobPositionArr.add(new Pair(4, "医疗业"));
		jobPositionArr.add(new Pair(5, "律师"));
		jobPositionArr.add(new Pair(6, "教育业"));
		jobPositionArr.add(new Pair(7, "旅游"));
		jobPositionArr.add(new Pair(8, "金融"));
		jobPositionArr.add(new Pair(9, "航空"));
		jobPositionArr.add(new Pair(10, "建筑业"));
		jobPositionArr.add(new Pair(11, "公务员"));
		jobPositionArr.add(new Pair(12, "工程师"));
		jobPositionArr.add(new Pair(13, "军人"));
		jobPositionArr.add(new Pair(14, "IT互联网行业"));
		jobPositionArr.add(new Pair(15, "服务行业"));
		jobPositionArr.add(new Pair(16, "制造业"));
		jobPositionArr.add(new Pair(17, "销售/市场"));
		jobPositionArr.add(new Pair(18, "非盈利组织"));
		jobPositionArr.add(new Pair(19, "农渔牧"));
		jobPositionArr.add(new Pair(20, "杂工"));
		jobPositionArr.add(new Pair(100, "其它"));
		
		familyStateArr.add(new Pair(0, "选择"));
		familyStateArr.add(new Pair(1, "家庭完整"));
		familyStateArr.add(new Pair(2, "单亲家庭"));
		familyStateArr.add(new Pair(3, "跟爷爷奶奶"));
		familyStateArr.add(new Pair(4, "跟亲戚或朋友"));
		familyStateArr.add(new Pair(5, "一个人生活"));
		
		// Star levels start at key 0 with a real label rather than a placeholder.
		starsArr.add(new Pair(0, "普通"));
		starsArr.add(new Pair(1, "一星"));
		starsArr.add(new Pair(2, "二星"));
		starsArr.add(new Pair(3, "三星"));
		starsArr.add(new Pair(4, "四星"));
		starsArr.add(new Pair(5, "五星"));
		starsArr.add(new Pair(6, "六星"));
		
		currentAgeCateArr.add(new Pair(0, "选择"));
		currentAgeCateArr.add(new Pair(1, "小于16岁"));
		currentAgeCateArr.add(new Pair(2, "16-20岁"));
		currentAgeCateArr.add(new Pair(3, "20-25岁"));
		currentAgeCateArr.add(new Pair(4, "25-30岁"));
		currentAgeCateArr.add(new Pair(5, "30-40岁"));
		currentAgeCateArr.add(new Pair(6, "40以上"));
	}

	/**
	 * Getters return the live shared list, not a copy.
	 */
	public static List<Pair> getMimiCateArr() {
		return mimiCateArr;
	}

	/**
	 * Replaces the shared reference. If null is passed, later for-each lookups over this list
	 * throw NullPointerException, except getPairNameByIndex, which catches it and returns "".
	 */
	public static void setMimiCateArr(List<Pair> mimiCateArr) {
		MimiConfigData.mimiCateArr = mimiCateArr;
	}

	public static List<Pair> getCurrentAgeArr() {
		return currentAgeArr;
	}

	public static void setCurrentAgeArr(List<Pair> currentAgeArr) {
		MimiConfigData.currentAgeArr = currentAgeArr;
	}

	public static List<Pair> getAuditArr() {
		return auditArr;
	}

	public static void setAuditArr(List<Pair> auditArr) {
		MimiConfigData.auditArr = auditArr;
	}

	public static List<Pair> getSexArr() {
		return sexArr;
	}

	public static void setSexArr(List<Pair> sexArr) {
		MimiConfigData.sexArr = sexArr;
	}

	public static List<Pair> getDegreeArr() {
		return degreeArr;
	}

	public static void setDegreeArr(List<Pair> degreeArr) {
		MimiConfigData.degreeArr = degreeArr;
	}

	public static List<Pair> getJobPositionArr() {
		return jobPositionArr;
	}

	public static void setJobPositionArr(List<Pair> jobPositionArr) {
		MimiConfigData.jobPositionArr = jobPositionArr;
	}

	public static List<Pair> getFamilyStateArr() {
		return familyStateArr;
	}

	public static void setFamilyStateArr(List<Pair> familyStateArr) {
		MimiConfigData.familyStateArr = familyStateArr;
	}

	public static List<Pair> getIncomeArr() {
		return incomeArr;
	}

	public static void setIncomeArr(List<Pair> incomeArr) {
		MimiConfigData.incomeArr = incomeArr;
	}

	/**
	 * An instance method that reads only static state, so callers need a MimiConfigData object.
	 * Returns the label of the first category whose key equals cateId, or "" when none matches
	 * (cateId 14 gives "").
	 */
	public String getCateNameByCateId(int cateId) {
		String cateName = "";
		for (Pair p : mimiCateArr) {
			if (p.getKey() == cateId) {
				cateName = p.getValue();
				break;
			}
		}
		return cateName;
	}
	
	/**
	 * Same scan as getCateNameByCateId, but returns the Pair itself, or null when no key matches,
	 * so callers must null-check.
	 */
	public Pair getCatePairByCateId(int cateId) {
		Pair pair = null;
		for (Pair p : mimiCateArr) {
			if (p.getKey() == cateId) {
				pair = p;
				break;
			}
		}
		return pair;
	}
	
	/**
	 * With the initial list only 1 and 4 match; any other auditId yields null.
	 */
	public Pair getAuditPair(int auditId) {
		Pair pair = null;
		for (Pair p : auditArr) {
			if (p.getKey() == auditId) {
				pair = p;
				break;
			}
		}
		return pair;
	}
	
	/**
	 * Compares index against each Pair's key, not its list position. getPairByIndex(mimiCateArr,
	 * 13) returns the Pair stored at position 4.
	 */
	public Pair getPairByIndex(List<Pair> pairList, int index) {
		Pair pair = null;
		for (Pair p : pairList) {
			if (p.getKey() == index) {
				pair = p;
				break;
			}
		}
		return pair;
	}
	
	/**
	 * Exact, case-sensitive match of name against the labels. A null name throws on the first
	 * element, while an empty list returns null without touching name.
	 */
	public static Pair getPairByName(List<Pair> pairList, String name) {
		Pair pair = null;
		for (Pair p : pairList) {
			if (name.equals(p.getValue())) {
				pair = p;
				break;
			}
		}
		return pair;
	}
	
	/**
	 * Returns "" both when no key matches and when the scan throws, as with a null pairList, so
	 * callers cannot tell the two apart.
	 */
	public static String getPairNameByIndex(List<Pair> pairList, int pairId) {
		String pairName = "";
		
		try {
			for (Pair p : pairList) {
				if (p.getKey() == pairId) {
					pairName = p.getValue();
					break;
				}
			}
		} catch (Exception e) {
			
		}
		
		return pairName;
	}
}
