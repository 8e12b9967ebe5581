/*
 * Stores saved logins in private SharedPreferences, one "user:"-prefixed key per user name with
 * the password as its value. A separate "firstuser" value marks the last user written. Map
 * iteration has no order, so getUsersUserName relies on that value to put the name first, and
 * removeUser resets it when it matches. One instance is shared across the process.
 */
package com.dalmeza.sdk.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalmeza.sdk.bean.User;
import com.dalmeza.utils.Sputils;
import com.dalmeza.utils.Yayalog;

import java.util.ArrayList;
import java.util.Map;

public class UserSpDao {
	private SharedPreferences preferences;
	private static String PREF_NAME = "UsersPref";
	private static UserSpDao instance;
	private static final String USER_PREFIX = "user:";
	private Context mcontext;

	private UserSpDao(Context context) {
		mcontext = context;
		preferences = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
	}

	public synchronized static UserSpDao getInstance(Context context) {
		if (instance == null) {
			// Holding the application context keeps the singleton from pinning the Activity that
			// called first.
			instance = new UserSpDao(context.getApplicationContext());
		}
		return instance;
	}

	// 配置第一个用户信息
	public void writeUser(String userName, String password) {

		// Recorded before the list is rewritten, so getUsersUserName later puts this name first.
		Sputils.putSPstring("firstuser", userName, mcontext);

		// 首先尝试从本地获取用户列表
		ArrayList<User> users = getUsers();
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).getUserName().equals(userName)) {
				users.remove(i);
				break;
			}
		}
		// 把当前用户添加到第一个
		users.add(0, new User(userName, password));
		Yayalog.loger("保存用户信息：" + userName);

		writeUsers(users); // 保存用户列表
	}

	// 将用户信息列表写入本地
	public void writeUsers(ArrayList<User> users) {
		// 调用Editor对象的putString()方法拼装数据
		SharedPreferences.Editor editor = preferences.edit();
		// Users absent from the list keep their keys; nothing is removed here.
		for (User user : users) {
			editor.putString(USER_PREFIX + user.getUserName(),
					user.getPassword());
		}
		editor.apply();
	}

	// 从本地恢复用户列表
	public ArrayList<User> getUsers() {
		ArrayList<User> users = new ArrayList<User>();
		Map<String, String> map = (Map<String, String>) preferences.getAll();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (entry.getKey().startsWith(USER_PREFIX)) {
				// The prefix has no regex metacharacters, so replaceFirst strips exactly the
				// leading "user:".
				String userName = entry.getKey().replaceFirst(USER_PREFIX, "");
				String password = entry.getValue();
				users.add(new User(userName, password));
			}
		}
		return users;
	}

	// 从本地恢复用户名列表，上次登录的用户排在第一个
	public ArrayList<String> getUsersUserName() {
		
		// "qianqi" is the default when no first user is stored, and the check below treats it as
		// none.
		String firstuser = Sputils.getSPstring("firstuser", "qianqi",mcontext);

		Yayalog.loger("保存用户信息：" + firstuser.split("qianguoqianqi")[0]);
		ArrayList<String> users = new ArrayList<String>();

		if (!firstuser.equals("qianqi")) {
			
			// Only the text before "qianguoqianqi" is used as the name; without that separator the
			// whole value is kept.
			String name = firstuser.split("qianguoqianqi")[0];
			users.add(name);

			Map<String, String> map = (Map<String, String>) preferences
					.getAll();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (entry.getKey().startsWith(USER_PREFIX)) {
					String userName = entry.getKey().replaceFirst(USER_PREFIX, "");
					
					// Skipped so the first user does not appear twice.
					if(!userName.equals(name)){
						users.add(userName);
					}
				}
			}
			
		} else {

			Map<String, String> map = (Map<String, String>) preferences
					.getAll();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (entry.getKey().startsWith(USER_PREFIX)) {
					String userName = entry.getKey().replaceFirst(USER_PREFIX, "");
					users.add(userName);
				}
			}
		}
		return users;
	}

	// 根据用户名获取密码
	public String getPassword(String userName) {
		return preferences.getString(USER_PREFIX + userName, null);
	}

	// 移除某个用户信息
	public void removeUser(String userName) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(USER_PREFIX + userName);
		editor.apply();
		// Resetting to the default stops getUsersUserName from listing a removed user first.
		if (Sputils.getSPstring("firstuser", "qianqi", mcontext).split("qianguoqianqi")[0].equals(userName)) {
			Sputils.putSPstring("firstuser", "qianqi", mcontext);
		}
	}
}
