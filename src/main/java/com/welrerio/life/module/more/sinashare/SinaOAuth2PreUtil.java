/*
 * Keeps one shared helper that stores, reads and clears a Sina Weibo OAuth2 token (uid, token
 * string and expiry) in the private "sina_weibo_config" preferences file. The first getInstance
 * call opens that file, and later calls reuse the same instance.
 */
package com.welrerio.life.module.more.sinashare;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class SinaOAuth2PreUtil {
	
	private SharedPreferences oauthV2Pre;
	/**
	 * Created lazily by the synchronized getInstance, so even concurrent first calls build only
	 * one instance.
	 */
	private static SinaOAuth2PreUtil spInstance=null;
	
	/**
	 * 获取该类的实例
	 * @param context
	 * @return
	 */
	public static synchronized SinaOAuth2PreUtil getInstance(Context context){
		// Once the instance exists, the context passed by later callers is not used.
		if(spInstance==null){
			spInstance=new SinaOAuth2PreUtil(context);
		}
		return spInstance;
	}
	
	private SinaOAuth2PreUtil(Context context){
		init(context);
	}
	
	private void init(Context context){
		oauthV2Pre=context.getSharedPreferences("sina_weibo_config", Context.MODE_PRIVATE);
	}
	
	/**
	 * 保存用户OAuth2具体信息
	 * @param context
	 * @param token
	 */
	public void writeAccessToken(Context context, Oauth2AccessToken token) {
        // The context is only checked for null here; the data goes to the preferences opened in
        // init.
        if (null == context || null == token) {
            return;
        }
        SharedPreferences.Editor editor = oauthV2Pre.edit();
        editor.putString("uid", token.getUid());
        editor.putString("access_token", token.getToken());
        // Stores whatever getExpiresTime returns, which the activity formats as a date.
        editor.putLong("expires_in", token.getExpiresTime());
        // commit writes synchronously, so a following readAccessToken already sees these values.
        editor.commit();
    }
	
    /**
     * 读取用户OAuth2授权信息
     * @param context
     * @return
     */
    public Oauth2AccessToken readAccessToken(Context context) {
        if (null == context) {
            return null;
        }
 
        // Never null for a non-null context: with nothing saved, the token has empty strings and
        // expiry 0, so callers must test it with isSessionValid.
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(oauthV2Pre.getString("uid", ""));
        token.setToken(oauthV2Pre.getString("access_token", ""));
        token.setExpiresTime(oauthV2Pre.getLong("expires_in", 0));
        return token;
    }
    
    /**
     * 清除缓存
     * @param context
     */
    public void clear(Context context) {
        if (null == context) {
            return;
        }
 
        SharedPreferences.Editor editor = oauthV2Pre.edit();
        // Removes every key in this preferences file, not only the three token keys.
        editor.clear();
        editor.commit();
    }
    
}
