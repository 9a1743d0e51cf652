/*
 * Holds the base API address and the key names under which MyApplication stores login state in its
 * preferences file.
 */
package com.company.cuobuliao.connection;

public class NetWork {

	public static final String HTTPADDR="http://www.host.example/api";
	
		/**
		 * Kept across logout, because clearLoginParams writes it back as "0" after clearing every
		 * other key.
		 */
		public static final String ISFIRSTSTART="isfirststart";
		
		public static final String CONFIG_USER_ID="userid";	//用户id
		public static final String CONFIG_TYPE="type";
		
		public static final String CONFIG_SCHOOL="school";
		
		public static final String CONFIG_SUBJECT="subject";	//学科
		
		public static final String CONFIG_ROLE_ID="roleid";	
		public static final String CONFIG_AGE="age";
		public static final String CONFIG_SEX="sex";
		public static final String CONFIG_ALIAS="alias";
		
		/**
		 * Keys ending in _P hold the second profile's fields.
		 */
		public static final String CONFIG_ID_P="id";
		public static final String CONFIG_IDSTUDENT_P="ids";
		public static final String CONFIG_NAME_P="name";
		/**
		 * Has the same value as CONFIG_SCHOOL, so both name one stored entry.
		 */
		public static final String CONFIG_SCHOOLNAME_P="school";
		public static final String CONFIG_CLASSNAME_P="classname";
		public static final String CONFIG_SEXNAME_P="sexname";
		public static final String CONFIG_BIRTHDAY_P="birthday";
		public static final String CONFIG_PHONE_P="phone";
		public static final String CONFIG_PICURL_P="picurl";
}
