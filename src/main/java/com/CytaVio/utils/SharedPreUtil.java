/*
 * Persists login-related data in two stores. Scalars and Java-serialized objects go into a private
 * SharedPreferences file named "config". Lists of LoginUser or String become Gson JSON, are
 * Base64-encoded, and are written as whole files. Serialized objects are saved as uppercase hex of
 * their bytes and then Base64-encoded, so saveObject and readObject must stay symmetric with
 * bytesToHexString and StringToBytes. Two older login lists live under preference keys;
 * reStoreOldAccountToNewAccount moves them into the switch-account file, which other methods
 * maintain by reading, changing and rewriting the whole list. Most failures are printed and
 * swallowed, so callers see null or no change instead of an exception.
 */
package com.CytaVio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.CytaVio.common.LApplication;
import com.CytaVio.user.LoginUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * SharePreference 工具类
 * 
 */
public class SharedPreUtil
{
	/**
	 * Every preference method below opens this same file in MODE_PRIVATE, so scalar keys and
	 * object keys share one namespace.
	 */
	private static final String CONFIG_FILE_NAME = "config";
	/**
	 * Returns defValue when the key is absent. A key that holds a non-string value makes
	 * SharedPreferences throw ClassCastException rather than convert it.
	 */
	public static String getString(Context context, String key, String defValue)
	{
		SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}
	
	/**
	 * commit() blocks until the value is written and returns a success flag, which is not checked
	 * here.
	 */
	public static void saveString(Context context, String key, String value)
	{
		SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	
	 /**
	  * Same pattern as getString; the scalar getters and savers differ only in the typed
	  * SharedPreferences call.
	  */
	 public static boolean getBoolean(Context context, String key, boolean defValue) 
	  {  
	    SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);  
	    return sp.getBoolean(key, defValue); 
	  }  
	  public static void saveBoolean(Context context, String key, Boolean value)
	    {
	        SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putBoolean(key, value);
	        editor.commit();
	    }
	  
	  public static int getInt(Context context, String key, int defValue) 
	  {  
	    SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);  
	    return sp.getInt(key, defValue); 
	  } 
	  public static void saveInt(Context context, String key, int value)
	    {
	        SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putInt(key, value);
	        editor.commit();
	    }
	  
	  
	  
	  /**
	   * The boxed defValue is unboxed for SharedPreferences.getLong, and the result is boxed
	   * again.
	   */
	  public static Long getLong(Context context, String key, Long defValue) 
	  {  
	    SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);  
	    return sp.getLong(key, defValue); 
	  } 
	  public static void saveLong(Context context, String key, Long value)
	    {
	        SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putLong(key, value);
	        editor.commit();
	    }
	
	  /**
	   * 保存对象到本地
	   * @param context
	   * @param key
	   * @param obj
	   */
	  public static void saveObject(Context context, String key, Object obj)
	    {
	       
	        // The object passes through three encodings: ObjectOutputStream bytes, uppercase hex
	        // text, then Base64 of that text, and readObject undoes them in reverse order. obj
	        // must be Serializable; otherwise writeObject throws NotSerializableException, an
	        // IOException caught below, and nothing is committed.
	        try {
	            SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);

	            SharedPreferences.Editor sharedata =  sp.edit();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream os = new ObjectOutputStream(bos);
				os.writeObject(obj);
				String bytesToHexString = bytesToHexString(bos.toByteArray());
				String encode = Base64.encode(bytesToHexString.getBytes());
				sharedata.putString(key, encode);
				sharedata.commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	  
	  /**
	   * Returns null for null input and "" for empty input. Otherwise each byte becomes exactly
	   * two uppercase hex digits, so the output is twice the input length; for example, {10, -1}
	   * gives "0AFF".
	   */
	  public static String bytesToHexString(byte[] bArray) {
          if(bArray == null){
              return null;
          }
          if(bArray.length == 0){
             return "";
          }

          StringBuffer sb = new StringBuffer(bArray.length);
          String sTemp;
          for (int i = 0; i < bArray.length; i++) {
	           // Masking with 0xFF maps a negative byte into 0..255 before formatting, so -1
	           // becomes 255 and formats as "ff".
	           sTemp = Integer.toHexString(0xFF & bArray[i]);
	           // Values below 16 give a single digit ("a" for 10), so a leading zero keeps the
	           // two-digit width that StringToBytes relies on.
	           if (sTemp.length() < 2)
	                  sb.append(0);
	           sb.append(sTemp.toUpperCase());
          }
          return sb.toString();
	}
	  	
	  /**
	    * 提取对象
	    * 
	    * @param context
	    * @param key
	    * @return
	    */
	    public static Object readObject(Context context, String key) 
	    {
	    	Object obj = null;
	        try
	        {
	            SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);

	            	 // A missing key skips this block, and a key blanked by deleteObject hits the
	            	 // isEmpty check, so both cases return null.
	            	 if (sp.contains(key))
	            	 {
	     				String string = sp.getString(key, "");
	     				if (TextUtils.isEmpty(string))
	     				{
	     					return null;
	     				} else
	     				{
	     					// Base64 is decoded first, back to the hex text, and the hex is then
	     					// turned into the serialized bytes.
	     					byte[] stringToBytes = StringToBytes(Base64.decode(string));
	     					ByteArrayInputStream bis = new ByteArrayInputStream(stringToBytes);
	     					ObjectInputStream is = new ObjectInputStream(bis);
	     					obj = is.readObject();
	     				}
	            	 }
	        }
	        catch (StreamCorruptedException e) {
				// Corrupt data, I/O errors and classes that cannot be found at read time are all
				// only printed, and obj stays null, so callers cannot tell a failure from an
				// absent value.
				e.printStackTrace();
			}catch (IOException e)
	        {
				
	        e.printStackTrace();
	        } 
	        catch (ClassNotFoundException e) 
	        {
	        e.printStackTrace();
	        }
	        return obj;
	    }
	    
	    /**
	     * Inverse of bytesToHexString. Input is uppercased and trimmed first, so lowercase digits
	     * and surrounding whitespace are accepted; an odd length or any non-hex character makes
	     * the whole result null.
	     */
	    public static byte[] StringToBytes(String data)
		{
			String hexString = data.toUpperCase().trim();
			if (hexString.length() % 2 != 0)
			{
				return null;
			}
			byte[] retData = new byte[hexString.length() / 2];
			for (int i = 0; i < hexString.length(); i++)
			{
				int int_ch; // 两位16进制数转化后的10进制数
				char hex_char1 = hexString.charAt(i); // 两位16进制数中的第一位(高位*16)
				int int_ch_high;
				if (hex_char1 >= '0' && hex_char1 <= '9')
				{
					// Subtracting 48 maps '0'..'9' to 0..9, and the high digit is then scaled by
					// 16.
					int_ch_high = (hex_char1 - 48) * 16; // // 0 的Ascll - 48
				} else if (hex_char1 >= 'A' && hex_char1 <= 'F')
				{
					// Subtracting 55 maps 'A'..'F' to 10..15, since 'A' is 65.
					int_ch_high = (hex_char1 - 55) * 16; // // A 的Ascll - 65
				} else
				{
					return null;
				}
				// The index also advances inside the body, so each iteration consumes two
				// characters. The even-length check above keeps this charAt(i) within range.
				i++;
				char hex_char2 = hexString.charAt(i); // 两位16进制数中的第二位(低位)
				int int_ch_low;
				if (hex_char2 >= '0' && hex_char2 <= '9')
				{
					int_ch_low = (hex_char2 - 48); // // 0 的Ascll - 48
				} else if (hex_char2 >= 'A' && hex_char2 <= 'F')
				{
					int_ch_low = hex_char2 - 55; // // A 的Ascll - 65
				} else
				{
					return null;
				}
				int_ch = int_ch_high + int_ch_low;
				// After the second character i is odd, so i / 2 is the pair index: i = 1 writes
				// slot 0 and i = 3 writes slot 1. For "FF", 15 * 16 + 15 = 255, and the cast
				// stores -1.
				retData[i / 2] = (byte) int_ch;// 将转化后的数放入Byte里
			}
			return retData;
		}
	    
	    
	    /**
		 * 删除本地的对象
		 * 
		 * @param context
		 * @param key
		 */
		public static void deleteObject(Context context, String key)
		{
			SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor sharedata = sp.edit();
			// Overwrites the value with an empty string instead of removing the key; readObject
			// treats that empty value as no object.
			sharedata.putString(key, "");
			sharedata.commit();
		}
		
		/**
		 * Preference key for the older account-and-password list, written by saveLoginAccount and
		 * migrated by reStoreOldAccountToNewAccount.
		 */
		private static final String KEY_USERS = "key_saveUsers"; //保存邮箱/手机号的key
		
		/**
		 * Preference key for the older phone-and-code list kept by saveLoginPhone.
		 */
		private static final String KEY_USERS_OF_PHONE = "key_saveUsers_of_phone"; //保存手机号登录的key
		
		/**
		 * Upserts by name. A matching entry is replaced by a new LoginUser with the new password
		 * and moved to the end of the list; otherwise a new entry is appended. A blank name or
		 * password leaves storage untouched.
		 */
		public static void saveLoginAccount(Context context, String name, String psw) {
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(psw)) {
				List<LoginUser> list = null;
				boolean isExist = false;
				list = (List<LoginUser>) SharedPreUtil.readObject(context, KEY_USERS);
				if (list != null && list.size() > 0) {
					Iterator<LoginUser> iterator = list.iterator();
					while (iterator.hasNext()) {
						LoginUser loginUserTemp = iterator.next();
						if (loginUserTemp.getName().equals(name)) {
							isExist = true;
							LoginUser loginUser = new LoginUser(loginUserTemp.getName(), psw);
							// The break right after is required: the list was changed outside the
							// iterator, so another next() would throw
							// ConcurrentModificationException.
							list.remove(loginUserTemp);
							list.add(loginUser);
							SharedPreUtil.saveObject(context, KEY_USERS, list);
							break ;
						}
					}
				} else {
					// A null list and an empty stored list both start from a fresh ArrayList.
					list = new ArrayList<>();
				}
					if (!isExist) {
						LoginUser loginUser = new LoginUser(name, psw);
						list.add(loginUser);
						SharedPreUtil.saveObject(context, KEY_USERS, list);
					}
			}
		}
		
		// 手机登录保存手机号
		public static void saveLoginPhone(Context context, String name,
                                          String verifyCode) {
			// Unlike saveLoginAccount, an existing entry with the same code is left as is and
			// nothing is written. An empty or unreadable stored list is replaced by a one-entry
			// list, and the method returns early.
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(verifyCode)) {
				boolean isExist = false;
				List<LoginUser> phoneList = null;
					phoneList = (List<LoginUser>) SharedPreUtil.readObject(context, KEY_USERS_OF_PHONE);
					if (phoneList != null && phoneList.size() > 0) {
					Iterator<LoginUser> iterator = phoneList.iterator();
					while (iterator.hasNext()) {
						LoginUser loginUser = iterator.next();
						if (loginUser.getName().equals(name)) {
							isExist = true;
							if (!loginUser.getPsw().equals(verifyCode)) {
								LoginUser loginUserTemp = new LoginUser(
										loginUser.getName(), verifyCode);
								phoneList.remove(loginUser);
								phoneList.add(loginUserTemp);
								SharedPreUtil.saveObject(context,
										KEY_USERS_OF_PHONE, phoneList);
								break;
							}
						}
					}
				} else {
					phoneList = new ArrayList<LoginUser>();
					LoginUser user = new LoginUser(name, verifyCode);
					phoneList.add(user);
					SharedPreUtil.saveObject(context, KEY_USERS_OF_PHONE,
							phoneList);
					return;
				}
				// Here phoneList is non-empty and no entry matched name, so the scan below sets
				// canSave on the first element and the new entry is appended.
				if (!isExist) {
					boolean canSave = false;
					if (phoneList != null && phoneList.size() > 0) {
						Iterator<LoginUser> iterator = phoneList.iterator();
						while (iterator.hasNext()) {
							LoginUser loginUser = iterator.next();
							if (!loginUser.getName().equals(name)) {
								canSave = true;
								break;
							}
						}
					}
					if (canSave) {
						LoginUser user = new LoginUser(name, verifyCode);
						phoneList.add(user);
						SharedPreUtil.saveObject(context,
								KEY_USERS_OF_PHONE, phoneList);
					}
				}
			}
		}
		
		/**
		 * File name under getFilesDir() for the Base64 JSON list of switch accounts.
		 */
		private static String switchUsersFileName = "SwitchUsers";
		/**
		 * Removes at most one entry, the first whose name equals account, and rewrites the file
		 * only when something was removed. A blank account or a missing file changes nothing.
		 */
		public static void deleteSwitchUserRecordFromCache(String account)
		{
			if (TextUtils.isEmpty(account))
			{
				return;
			}
			List<LoginUser> list = null;
			boolean isExist = false;
			list = readSwitchUsers();
			if (list != null && list.size() > 0) {
				Iterator<LoginUser> iterator = list.iterator();
				while (iterator.hasNext()) {
					LoginUser loginUserTemp = iterator.next();
					if (loginUserTemp.getName().equals(account)) {
						isExist = true;
						list.remove(loginUserTemp);
						break;
					}
				}
			}
			if (isExist)
			{
				saveSwitchUserListToDisk(list);
			}
		}
		/**
		 * Replaces the first stored entry with the same name by user and moves it to the end. A
		 * match only counts when user has a non-empty name and either a non-empty password or type
		 * FAST_LOGIN. Otherwise user is appended, so an ACCOUNT_PWD user with an empty password is
		 * added again even if its name is already stored.
		 */
		public static void saveSwitchAccount(Context context, LoginUser user) {
			if (context == null || user == null)
			{
				return;
			}

			List<LoginUser> list = null;
			boolean hasSave = false;
			list = readSwitchUsers();
			if (list != null && list.size() > 0) {
				Iterator<LoginUser> iterator = list.iterator();
				while (iterator.hasNext()) {

					LoginUser loginUserTemp = iterator.next();
					String name = user.getName();
					String psw = user.getPsw();
					LoginUser.LoginType type = user.getType();
					if (!TextUtils.isEmpty(name) && (!TextUtils.isEmpty(psw) || LoginUser.LoginType.FAST_LOGIN == type)
							&& name.equals(loginUserTemp.getName())) {
						hasSave = true;
							list.remove(loginUserTemp);
							list.add(user);
							saveSwitchUserListToDisk(list);
						break  ;
					}
				}
			} else {
				list = new ArrayList<>();
			}
			if (!hasSave) {
				list.add(user);
				saveSwitchUserListToDisk(list);
			}
		}
		
		/**
		 * A null list deletes the stored file instead of writing. A non-null list, even an empty
		 * one, replaces the file with Base64 of its JSON; an empty list is saved as Base64 of
		 * "[]".
		 */
		public static void saveSwitchUserListToDisk(List<LoginUser> list)
		{
			if (list != null) {
				Gson gson = new Gson();
				String userList = gson.toJson(list);
				if (TextUtils.isEmpty(userList))
				{
				  return;
				}
				String saveStr = Base64.encode(userList.getBytes());
				String filePath = getSwitchUsersPath();
				try {
					writeFileToSdcard(filePath, saveStr);
				} catch (IOException e) {
					e.printStackTrace();
					LLog.e("SharedPreUtil.saveSwitchUserListToDisk 异常 --> " + e.getMessage());
				}
			} else {
				String filePath = getSwitchUsersPath();
				File file = new File(filePath);
				if (file.exists()) {
					try {
						file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Base directory on external storage, named after the package and ending in "/", and used
		 * by saveListStringToDisk. It is computed once when the class loads, so
		 * LApplication.getAppContext() must already return a context by then.
		 */
		protected static String path;
		static {
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/" + LApplication.getAppContext().getPackageName() + "/";
		}
		/**
		 * 切换账号记录含密码，只存在应用私有目录，其他应用读不到
		 */
		public static String getSwitchUsersPath() {
			return LApplication.getAppContext().getFilesDir().getAbsolutePath() + "/" + switchUsersFileName;
		}
		/**
		 * Reads the whole file, joins its lines without separators, Base64-decodes the text and
		 * parses it with Gson. Returns null when the file is missing or reading fails; the callers
		 * here then start a new list.
		 */
		public static List<LoginUser> readSwitchUsers() {
			List<LoginUser> mAccounts = null;
			BufferedReader br = null;
			try {
				File file = new File(getSwitchUsersPath());
				if (!file.exists()) {
					return null;
				}
				br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

				String line = null;
				StringBuffer strBuffer = new StringBuffer();
				if (br != null) {
					while ((line = br.readLine()) != null) {
						strBuffer.append(line);
					}
					String json = strBuffer.toString();
					json = Base64.decode(json);
					Gson gson = new Gson();
					// The TypeToken keeps the generic element type, so Gson builds LoginUser
					// objects rather than maps.
					Type type = new TypeToken<List<LoginUser>>() {}.getType();
					mAccounts = gson.fromJson(json, type);
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			} finally
			{
				try
				{
					if (br != null)
					{
						br.close();
					}
				} catch (IOException error)
				{
					error.printStackTrace();
				}
			}
			return mAccounts;
		}
		
		/**
		 * FileOutputStream truncates an existing file, so each call replaces the whole content,
		 * and getBytes uses the platform default charset. The finally block closes the stream even
		 * when write throws, and the exception still propagates to the caller.
		 */
		private static void writeFileToSdcard(String fileName, String write_str)
				throws IOException {
			FileOutputStream fout = new FileOutputStream(fileName);
			try {
				byte[] bytes = write_str.getBytes();
				fout.write(bytes);
				fout.flush();
			} finally {
				fout.close();
			}
		}
		
		/**
		 * 将旧的账号密码及手机号登录记录追加到切换账号中, 之后清除旧记录
		 *
		 * key_saveUsers ------> 登陆过的账号密码
		 * key_saveUsers_of_phone ------> 登陆过的手机号
		 */
		public static void reStoreOldAccountToNewAccount() {
			// 将登陆过的账号密码存储到切换账号
			List<LoginUser> emailAccounts = (List<LoginUser>) readObject(LApplication.getAppContext(), KEY_USERS);
			// Entries are tagged ACCOUNT_PWD and appended without checking for names already in
			// the switch list. The old key is then blanked, so a later call finds nothing to move
			// again.
			if (null != emailAccounts && emailAccounts.size() > 0) {
				List<LoginUser> users = new ArrayList<>();
				for (LoginUser user : emailAccounts) {
					user.setType(LoginUser.LoginType.ACCOUNT_PWD);
					users.add(user);
				}
				List<LoginUser> switchUsers = SharedPreUtil.readSwitchUsers();
				if (null == switchUsers) {
					switchUsers = new ArrayList<>();
				}
				switchUsers.addAll(users);
				saveSwitchUserListToDisk(switchUsers);
				deleteObject(LApplication.getAppContext(), KEY_USERS); //清除旧账号密码的记录
			}

			// 将登陆过的手机号存储到切换账号
			List<LoginUser> phoneUsers = (List<LoginUser>) readObject(LApplication.getAppContext(), KEY_USERS_OF_PHONE);
			if (null != phoneUsers && phoneUsers.size() > 0) {
				List<LoginUser> users = new ArrayList<>();
				for (LoginUser user : phoneUsers) {
					user.setType(LoginUser.LoginType.PHONE_CODE);
					users.add(user);
				}
				// The switch list is read again instead of reusing the one above, so the list just
				// saved with the account records is the base for the phone records.
				List<LoginUser> switchUsers = SharedPreUtil.readSwitchUsers();
				if (null == switchUsers) {
					switchUsers = new ArrayList<>();
				}
				switchUsers.addAll(users);
				saveSwitchUserListToDisk(switchUsers);
				deleteObject(LApplication.getAppContext(), KEY_USERS_OF_PHONE);
			}
		}

		/**
		 * Removes the first matching name from each old list and saves only a list that changed.
		 */
		public static void deleteAccountOrPhone(String userName) {
			if (!TextUtils.isEmpty(userName)) {
				List<LoginUser> emailAccounts = (List<LoginUser>) readObject(LApplication.getAppContext(), KEY_USERS);
				if (null != emailAccounts && emailAccounts.size() > 0) {
					for (int i = 0, size = emailAccounts.size(); i < size; i++) {
						LoginUser user = emailAccounts.get(i);
						String accountName = user.getName();
						if (!TextUtils.isEmpty(accountName) && userName.equals(accountName)) {
							// Breaking right after remove keeps the loop, which cached the old
							// size, from calling get past the end of the shortened list.
							emailAccounts.remove(user);
							saveObject(LApplication.getAppContext(), KEY_USERS, emailAccounts);
							break;
						}
					}
				}

				List<LoginUser> phoneUsers = (List<LoginUser>) readObject(LApplication.getAppContext(), KEY_USERS_OF_PHONE);
				if (null != phoneUsers && phoneUsers.size() > 0) {
					for (int i = 0, size = phoneUsers.size(); i < size; i++) {
						LoginUser user = phoneUsers.get(i);
						String phoneName = user.getName();
						if (!TextUtils.isEmpty(phoneName) && userName.equals(phoneName)) {
							phoneUsers.remove(user);
							saveObject(LApplication.getAppContext(), KEY_USERS_OF_PHONE, phoneUsers);
							return;
						}
					}
				}
			}

		}

		/**
		 * 存储至切换账号
		 */
		public static void saveLoginUserToSwitchAccount(Activity activity, final PermissionsUtil.IOnPermissionCallback onPermissionCallback) {
			// Only requests WRITE_EXTERNAL_STORAGE through PermissionsUtil and relays the result
			// to onPermissionCallback; nothing is stored here. A null activity or callback does
			// nothing.
			if (null != activity && null != onPermissionCallback) {
				PermissionsUtil.requestPermissionAndRejectRemind(activity, "android.permission.WRITE_EXTERNAL_STORAGE", "拒绝该权限，下次打开游戏将无法获取登录账号，需重新输入账号进行登录", new PermissionsUtil.IOnPermissionCallback() {
					@Override
					public void onPermissionGranted() {
						onPermissionCallback.onPermissionGranted();
					}

					@Override
					public void onPermissionDenied() {
						onPermissionCallback.onPermissionDenied();
					}
				});
			}
		}

		/**
		 * Creates the external directory if needed and writes to path plus name, so name must be a
		 * bare file name. A null list or blank name is skipped, and write errors are only logged
		 * with Log.e.
		 */
		public static void saveListStringToDisk(List<String> list, String name) {
			if (!TextUtils.isEmpty(name) && list != null) {
				Gson gson = new Gson();
				String userList = gson.toJson(list);
				if (TextUtils.isEmpty(userList))
				{
					return;
				}
				String saveStr = Base64.encode(userList.getBytes());
				if (!new File(path).exists()) {
					new File(path).mkdirs();
				}
				String filePath = path + name;
				try {
					writeFileToSdcard(filePath, saveStr);
				} catch (IOException e) {
					Log.e("保存出错", "SharedPreUtil.saveListStringToDisk 异常 --> " + e.getMessage());
				}
			}
		}

		/**
		 * Expects a full path, unlike saveListStringToDisk, so reading back what that method wrote
		 * needs path plus the same name. A missing file or an I/O error returns null.
		 */
		public static List<String> readListStringFromLocal(Context context, String fileName)
		{
			List<String> accountNameList = null;
			BufferedReader br = null;
			try
			{
				File file = new File(fileName);
				if (!file.exists())
				{
					return null;
				}
				br = new BufferedReader(new InputStreamReader(
						new FileInputStream(file)));
				String line = null;
				StringBuffer strBuffer = new StringBuffer();
				if (br != null)
				{
					while ((line = br.readLine()) != null)
					{
						strBuffer.append(line);
					}
					String json = strBuffer.toString();
					json = Base64.decode(json);
					Gson gson = new Gson();
					Type type = new TypeToken<List<String>>() {}.getType();
					accountNameList = gson.fromJson(json, type);
				}
			} catch (FileNotFoundException e)
			{
				return null;
			} catch (IOException e)
			{
				return null;
			} finally
			{
				if (br != null)
				{
					try
					{
						br.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			return accountNameList;
		}
}
