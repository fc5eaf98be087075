/*
 * Builds the "updateuserterminainfo" request, type 1037, which carries a terminal's profile. The
 * constructor stores seven strings and three ints, and serialize writes them into the inherited
 * builder as pairs joined by commas.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

//更新用户终端的信息
public class UpdateUserTerminalInfoParams extends Params {
	private String userkey;
	private String userterminalid;
	private String birthday;
	private String grade;
	private String mobile;
	private String name;
	private String relation;
	private int weight;
	private int height;
	private int gender;
	/**
	 * The arguments take height before weight, while the fields are declared weight then height,
	 * so callers must pass height first.
	 */
	public UpdateUserTerminalInfoParams(String userkey, String userterminalid,
			String birthday, String grade, String mobile, String name,
			String relation,int height,int weight, int gender) {
		super("updateuserterminainfo");
		this.userkey = userkey ;
		this.userterminalid = userterminalid;
		this.birthday = birthday;
		this.grade = grade;
		this.mobile = mobile;
		this.name = name;
		this.relation = relation ;
		this.weight = weight ;
		this.height = height ;
		this.gender = gender ;
	}

	@Override
	public int getType() {
		return 1037;
	}

	@Override
	protected void serialize() {
		// Strings are quoted, but weight, height and gender are written as bare numbers, so the
		// body ends with "gender":N and no closing quote. No channel pair is written here, and a
		// null string field becomes the text null inside quotes.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("grade").append("\":\"")
				.append(grade).append("\",\"").append("mobile")
				.append("\":\"").append(mobile).append("\",\"")
				.append("name").append("\":\"").append(name)
				.append("\",\"").append("relation").append("\":\"").append(relation).append("\",\"")
				.append("userterminalid").append("\":\"").append(userterminalid).append("\",\"")
				.append("birthday").append("\":\"").append(birthday).append("\",\"")
				.append("weight").append("\":").append(weight).append(",\"")
				.append("height").append("\":").append(height).append(",\"")
				.append("gender").append("\":").append(gender);
	}
}
