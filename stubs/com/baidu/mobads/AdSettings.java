// Stand-in for Baidu's ad targeting settings (ads can't be had): keeps what it is given.
package com.baidu.mobads;

public class AdSettings {
	public enum Sex { FEMALE }

	public enum Salary { F15kT20k }

	public enum Education { DOCTOR }

	static String[] keys;
	static Sex sex;
	static String job;
	static Salary salary;
	static Education education;

	public static void setKey(String[] keywords) {
		keys = keywords;
	}

	public static void setSex(Sex value) {
		sex = value;
	}

	public static void setJob(String value) {
		job = value;
	}

	public static void setSalary(Salary value) {
		salary = value;
	}

	public static void setEducation(Education value) {
		education = value;
	}
}
