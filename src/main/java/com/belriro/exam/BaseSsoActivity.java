/*
 * Signs a user in, or binds an account, through Weibo, QQ or WeChat, then reports the resulting
 * identity to the app's server. ssoLogin(String) starts a provider, and each provider's callback
 * chain ends in a profile fetch that calls ssoLogin with type 1 (Weibo), 2 (QQ) or 3 (WeChat), a
 * provider uid, nickname, gender code and avatar. The public isBind flag, read when that call
 * arrives, sends it to the bind endpoint instead of the login one. WeChat answers through a
 * broadcast receiver registered in onCreate, QQ through onActivityResult, and Weibo through an SDK
 * listener. Bound types are kept as a comma-separated "bind" string in application storage.
 */
package com.belriro.exam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.SystemUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.belriro.util.CustomRequest;
import com.belriro.util.LoginUtils;
import com.belriro.util.MyJsonUtils;
import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseSsoActivity extends BaseActivity {

    /** 微博 AccessToken */
    private Oauth2AccessToken mAccessToken;
    /**
     * Set once the Weibo auth object and saved token are loaded, so weiboLogin builds them only on
     * its first call.
     */
    boolean has_init_weibo=false;
    
    /**
     * Holds the handler of the latest Weibo authorization and is replaced on every weiboLogin
     * call.
     */
    private SsoHandler mSsoHandler;
    
    /**
     * Same object as this, kept for use inside the anonymous listeners and the nested task, where
     * this means the inner object.
     */
    private Context ctx;
    
    //账号绑定时为 true，第三方登录时为 false
    public boolean isBind=false;

    private WeiboAuth mWeiboAuth;
	public IWXAPI api ; //微信API
	public Tencent mTencent; //QQ api
    /**
     * Recreated by updateUserInfo each time the QQ profile is requested.
     */
    private UserInfo mInfo=null; //qq登录
    private boolean hasInitWx = false; //是否已经初始化过微信的api

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so a WeChat code broadcast at any point
        // in the activity's life reaches the receiver, even when the activity is not in front.
        registerReceiver(broadcastWeixinReceiver,new IntentFilter("com.belriro.exam.receiver.weixin_login"));

        ctx=this;
    }
 
    
    /**
     * Type "1" starts Weibo, "2" QQ and "3" WeChat; any other value does nothing, and a null type
     * throws NullPointerException.
     */
    public void ssoLogin(String type){
    	if(type.equals("1")){
    		weiboLogin();
    	}else if(type.equals("2")){
    		qqLogin();
    	}else if(type.equals("3")){
    		wxLogin();
    	}
    }
    
    
    //初始化微信
    public void initWeixin(){
      // Guarded so the API object is created and the app id registered only once per activity
      // instance.
      if (!hasInitWx) {
      	String wx_app_id="YOUR_WX_APP_ID";
          api = WXAPIFactory.createWXAPI(this, wx_app_id);
          api.registerApp(wx_app_id);
          hasInitWx = true;
      }
    }
    
    
    private void wxLogin(){
  	  
    	initWeixin();
    	
    	// api is null until initWeixin has run, which is why that call comes first.
    	boolean is_install = api.isWXAppInstalled();
  	
    	// Without the WeChat app there is nothing to send the request to, so the flow stops with a
    	// message.
    	if(!is_install){
    		SysUtils.showError("微信未安装");
    		return;        	
    	}
    	
       	final SendAuth.Req req = new SendAuth.Req();
	    // The snsapi_userinfo scope is what lets the later sns/userinfo call return nickname,
	    // avatar and sex.
	    req.scope = "snsapi_userinfo";
	    req.state = "none";
	  
	    // The result does not come back to this method; broadcastWeixinReceiver waits for a "code"
	    // extra on the weixin_login broadcast.
	    api.sendReq(req);
	  }
    
    private BroadcastReceiver broadcastWeixinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
        	// Broadcasts without a code extra are ignored, so no request is made and no loading
        	// dialog appears.
        	if(data.hasExtra("code")){
        	  String code = data.getStringExtra("code");
        	  // Exchanges the one-time code for an access token and openid using the OAuth2
        	  // authorization_code grant.
        	  String u=SysUtils.getWeixinApi()+"sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+code+"&grant_type=authorization_code";

        	  CustomRequest r=new CustomRequest(Request.Method.GET,u,null,
        			  new Response.Listener<JSONObject>(){
        			      public void onResponse(JSONObject jsonObject){
        			    	   hideLoading();
        			    	   try{
        			    		  // A success body carries access_token and an error body carries
        			    		  // errcode with errmsg; a body with neither is dropped without a
        			    		  // message.
        			    		  if(jsonObject.has("access_token")){

        			    		      String token=jsonObject.getString("access_token");
        			    		      String openid=jsonObject.getString("openid");
        			    		      // The token is not stored; it is used at once for the
        			    		      // profile request.
        			    		      weixinGetUserInfo(token,openid);

        			    		  }else if(jsonObject.has("errcode")){
        			    		      SysUtils.showError(jsonObject.getString("errmsg"));
        			    		  }
        			    		     
        			    	   }catch(Exception e){
        			    		   e.printStackTrace();
        			    	   }
        			      }
        			  },
        			  new Response.ErrorListener(){
        			      public void onErrorResponse(VolleyError volleyError){
        			    	  hideLoading();
        			          SysUtils.showNetworkError();
        			      }
        			  }
        			  );
        	  executeRequest(r);
        	  
        	  // Shown after the request is queued, and both listeners hide it again.
        	  showLoading(ctx,"正在验证......");
        	  
        	}
        }
    };

    /**
     * Second WeChat hop, which fetches the profile with the token and openid and forwards it to
     * ssoLogin as type 3.
     */
    private void weixinGetUserInfo(String token,String openid){
    	String u=SysUtils.getWeixinApi()+"sns/userinfo?access_token="+token+"&openid="+openid+"&lang=zh_CN";
        Log.v("huigu","https://api.weixin.qq.com/sns/userinfo?openid="+openid);
    	CustomRequest r=new CustomRequest(Request.Method.GET,u,null,
    			  new Response.Listener<JSONObject>(){
    			      public void onResponse(JSONObject jsonObject){
    			    	   hideLoading();
    			    	   try{
    			    		   if(jsonObject.has("openid")){

    			                      String openid= jsonObject.getString("openid");
    			    		          // optString yields an empty string when unionid is absent,
    			    		          // which makes the call below fall back to openid.
    			    		          String unionid= jsonObject.optString("unionid");
    			    		    
    			    		    	  String nickname= jsonObject.getString("nickname");
    			    		    	  String avator= jsonObject.getString("headimgurl");
    			    		    	  // getInt throws when sex is missing; the catch only logs it,
    			    		    	  // and no login request is sent.
    			    		    	  int sex=jsonObject.getInt("sex");
    			    		    	  
    			    			      // For example, an empty unionid and openid "o1" sends "o1"
    			    			      // as the uid with type 3.
    			    			      ssoLogin(!StringUtils.isEmpty(unionid)?unionid:openid,3,nickname,sex,avator);

    			    		   }else if(jsonObject.has("errcode")){
    			    		      SysUtils.showError(jsonObject.getString("errmsg"));	    			    			 
    			    		   } 	    		     
    			    	   }catch(Exception e){
    			    		   e.printStackTrace();
    			    	   }
    			      }
    			  },
    			  new Response.ErrorListener(){
    			      public void onErrorResponse(VolleyError volleyError){
    			    	  hideLoading();    			          
    			          SysUtils.showNetworkError();
    			      }
    			  }
    			  );
    	executeRequest(r);
    	  
    	showLoading(ctx,"正在获取用户身份......");

    }
    
    @Override
    public void onResume(){
    	super.onResume();
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	try{
    	  // unregisterReceiver throws for a receiver that is not registered, and that exception is
    	  // ignored here.
    	  unregisterReceiver(broadcastWeixinReceiver);
    	}catch(Exception e){
    		
    	}
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode 10100 is processed, and the QQ SDK receives the data only when
        // resultCode is 10101; super is called inside this branch.
        if (requestCode == 10100) {
            if (resultCode == 10101) {
                mTencent.handleLoginData(data, loginListener);
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    
    //QQ登录
    private void qqLogin(){
    	
        // Checks for the mobile QQ app before any SDK instance is created.
        if(!SystemUtils.checkMobileQQ(this)){
            SysUtils.showError("QQ未安装");
            return;
        }
 
        Context context = ctx.getApplicationContext();
        String appId = "YOUR_QQ_APP_ID";
        // A new Tencent instance is made on every call, replacing the one that updateUserInfo and
        // mHandler read.
        mTencent = Tencent.createInstance(appId, context);
        // The outcome reaches loginListener after onActivityResult passes the data to
        // handleLoginData.
        mTencent.login(this, "all", loginListener);

    }
    
  //QQ监听器
    IUiListener loginListener = new BaseUiListener() {
        // Runs only after onComplete has rejected null and empty responses; the login JSON is not
        // read, and the profile is requested instead.
        @Override
        protected void doComplete(JSONObject values) {
        	//获取一些信息
        	updateUserInfo();
        }
    };
    
    /**
     * Shared QQ listener where onComplete filters failed responses before calling doComplete,
     * which subclasses override; errors and cancellation only show a message.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            if (null == response) {
            	SysUtils.showError("登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // An empty JSON object counts as a failed login, just like null.
            if (null != jsonResponse && jsonResponse.length() == 0) {
            	SysUtils.showError("登录失败");
                return;
            }
            doComplete((JSONObject)response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
        	SysUtils.showError("onError: " + e.errorDetail);
        }

        @Override
        public void onCancel() {
        	SysUtils.showError(getString(R.string.weibosdk_demo_toast_auth_canceled));
        }
    }

    // 更新用户信息
    private void updateUserInfo() {
        // Does nothing unless a Tencent instance exists with a valid session, so no profile
        // request is made before a QQ login succeeds.
        if (mTencent != null && mTencent.isSessionValid()) {
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(new IUiListener() {

                @Override
                public void onComplete(final Object o) {
                    // The profile goes through mHandler with what 0, so parsing and the login
                    // request run on the thread that created mHandler.
                    Message msg = new Message();
                    msg.obj = o;
                    msg.what = 0;
                    mHandler.sendMessage(msg);

                }

                // onError and onCancel are empty, so a failed profile fetch ends the QQ flow
                // without any message.
                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Created with the no-argument constructor during field initialisation, so it is bound to the
     * looper of the thread that constructs the activity.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            if(msg.what == 0) {

            	JSONObject response = (JSONObject) msg.obj;
                // Responses without nickname are ignored.
                if (response.has("nickname")) {
                    try {
                    	String screenName=response.getString("nickname");
                    	String gender=response.getString("gender");
                    	//0 表示未知
                    	int sso_gender=0;
                    	// Gender arrives as the Chinese word for male or female; for example "女"
                    	// becomes 2, and any other text stays 0.
                    	if(gender.equals("男")){
                    		sso_gender=1;
                    	}else if(gender.equals("女")){
                    		sso_gender=2;
                    	}
                    	// The uid sent to the server is the openid held by mTencent, not a value
                    	// from the profile.
                    	String sso_uid=mTencent.getOpenId();
                    	//avator暂时无
                    	String avator="";
                    	ssoLogin(sso_uid, 2, screenName, sso_gender, avator);
                    	
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }

    };
    
    
    
    /**
     * Builds the WeiboAuth and loads the saved token only once, then starts a fresh SSO
     * authorization on every call.
     */
    private void weiboLogin() {
        // 快速授权
        
    	if (!has_init_weibo) {
    		
    		// The last argument lists the permissions requested from the user.
    		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
    				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

            // 读取上次保存的 AccessToken
            mAccessToken = AccessTokenKeeper.readAccessToken(this);
            
            has_init_weibo = true;
    	}

    	
     	mSsoHandler = new SsoHandler(this, mWeiboAuth);
   	    mSsoHandler.authorize(new AuthListener());
    }
    
    
    
    
    /**
     * Receives the Weibo authorization result; with a valid token it saves the token and starts
     * UserAsyncTask to load the profile.
     */
    class AuthListener implements WeiboAuthListener {
    	
        @Override
        public void onComplete(Bundle values) {
        	
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            
            // If the token is not valid, the failure message gets the bundle's code value
            // appended, but only when that value is non-empty.
            if (mAccessToken.isSessionValid()) {
                //保存起来
                AccessTokenKeeper.writeAccessToken(ctx, mAccessToken);
                
        		//再从微博获取信息  
                String uid=values.getString("uid");
                UserAsyncTask myAsyncTask = new UserAsyncTask(mAccessToken.getToken(),uid);
        		// The HTTP call runs off the main thread, and its text result is handed to
        		// onPostExecute on the main thread.
        		myAsyncTask.execute(500);
                 
            } else {
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                if (code != null && code.length() > 0) {
                    message = message + "\nObtained the code: " + code;
                }
                SysUtils.showError(message);
            }
        }

        @Override
        public void onCancel() {
        	SysUtils.showError( getString(R.string.weibosdk_demo_toast_auth_canceled));
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	e.printStackTrace();
        	SysUtils.showError( "Auth exception : " + e.getMessage());
        }
        
        /**
         * Fetches one Weibo user's profile with the token; its result is the raw response body, or
         * "" when the request throws.
         */
        class UserAsyncTask extends AsyncTask<Integer, Void, String> {
        	
            String access_token="";
            String uid="";

          public UserAsyncTask(String access_token,String uid) {
            this.access_token=access_token;
            this.uid=uid;
            
          }

          /**
           * Runs on the main thread before doInBackground starts.
           */
          protected void onPreExecute() {
            //execute之后显示进度条
        	  showLoading(ctx,"正在获取用户身份......");
          }

          protected String doInBackground(Integer... params) {
        	  String s="";
            try { 

              //HttpClient 对象
              HttpClient httpclient = new DefaultHttpClient();
              
              
              String u=SysUtils.getWeiboApi()+"2/users/show.json";
              u+="?access_token="+access_token;
              u+="&uid="+uid;
              
              
              HttpGet httpGet = new HttpGet(u);
              //执行 GET 请求
              HttpResponse response = httpclient.execute(httpGet);
              //使用EntityUtils把Http的实体变成String
              s = EntityUtils.toString(response.getEntity());
              // Runs only after the entity has been read; an exception skips it and goes to the
              // catch.
              httpclient.getConnectionManager().shutdown();
              
              
            } catch (Exception e) {
              e.printStackTrace();          
            }
            // On failure s is still "", and onPostExecute passes that to resolveJson.
            return s;
          }

          @Override
          protected void onPostExecute(String result) {
        	 
              super.onPostExecute(result);
              // Hidden before parsing, so the dialog goes away even when parsing throws.
              hideLoading();
              
              try {
              	 
              	JSONObject jsonObject = MyJsonUtils
      					.resolveJson(result);
              	
              	// optString gives "" when error_code is absent, so only a present error_code marks
              	// a failure and shows the error text.
              	String error_code=jsonObject.optString("error_code");
              	if(error_code.length()>0){
              		String errstr=jsonObject.getString("error");
              		SysUtils.showError(errstr);
              	}else{                		                	                  	
                  	String screenName=jsonObject.getString("screen_name");
                  	String gender=jsonObject.getString("gender");
            	      //0 表示未知
            	    int sso_gender=0;
            	    // Weibo gender "m" maps to 1 and "f" to 2; for example "n" stays 0.
            	    if(gender.equals("m")){
                  		sso_gender=1;
                  	}else if(gender.equals("f")){
                  		sso_gender=2;
                  	}
            	   
            	 //avator暂时无
              	 String avator="";

              		// uid comes from the authorization bundle, not from the profile response.
              		ssoLogin(uid,1,screenName,sso_gender,avator);

              	}

              } catch (Exception e) {
              	e.printStackTrace();
              	// Any exception while reading the response is reported as a network error.
              	SysUtils.showNetworkError();
              }

              
          }

         
        }
    }
    
    
    /**
     * Shared end point of all three providers; isBind chooses bind or login, and both send the
     * same five fields.
     */
    public void ssoLogin(String sso_uid,int sso_type,String sso_user,int sso_gender,String avator){
    	if(isBind){
    		__ssoBind(sso_uid,sso_type,sso_user,sso_gender,avator);
    	}else{
    	    __ssoLogin(sso_uid,sso_type,sso_user,sso_gender,avator);
    	}
    }
    
    
    /**
     * Links the provider identity to the signed-in account by sending the stored uid and password
     * along with the provider fields.
     */
    private void __ssoBind(final String sso_uid,final int sso_type,final String sso_user,final int sso_gender,final String avator){

        Map<String,String> map=new HashMap<String,String>();
        map.put("sso_type",String.valueOf(sso_type));
        map.put("sso_uid",sso_uid);
        map.put("sso_user",sso_user);
        map.put("sso_avator",avator);
        map.put("sso_gender",String.valueOf(sso_gender));
        map.put("uid",ExamApplication.getString("uid",""));
        map.put("password",ExamApplication.getString("password",""));

        CustomRequest r=new CustomRequest(Request.Method.POST,SysUtils.getServiceUrl("user/sso_bind"),map,
                new Response.Listener<JSONObject>(){
                    public void onResponse(JSONObject jsonObject){
                        hideLoading();
                        try{
                            // getInt throws when error is absent, and the catch only logs it; a
                            // value above 0 is a failure, and 0 or below counts as success.
                            int error=jsonObject.getInt("error");
                            if(error>0){
                                String errstr=jsonObject.getString("errmsg");
                                SysUtils.showError(errstr);
                            }else {
                                SysUtils.showSuccess("绑定成功");
                                //记录新绑定的类型
                                addType(String.valueOf(sso_type));
                                // Sent after addType has updated the local "bind" list, so a
                                // receiver that reads it sees the new type.
                                sendBroadcast(new Intent("com.belriro.exam.receiver.refresh_bind"));
                            }

                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener(){
                    public void onErrorResponse(VolleyError volleyError){
                        hideLoading();
                        SysUtils.showNetworkError();
                    }
                }
        );
        executeRequest(r);
        showLoading(this,"正在绑定......");
    }

    
    /**
     * Asks the server to sign in using only the provider identity.
     */
    private void __ssoLogin(final String sso_uid,final int sso_type,final String sso_user,final int sso_gender,final String avator){
    	
        Map<String,String> map=new HashMap<String,String>();
        map.put("sso_type",String.valueOf(sso_type));
        map.put("sso_uid",sso_uid);
        map.put("sso_user",sso_user);
        map.put("sso_avator",avator);
        map.put("sso_gender",String.valueOf(sso_gender));
      
        
        CustomRequest r=new CustomRequest(Request.Method.POST,SysUtils.getServiceUrl("user/sso_login"),map,
      		  new Response.Listener<JSONObject>(){
      		      public void onResponse(JSONObject jsonObject){
      		    	  hideLoading();
      		    	  try{
      		    		 int error=jsonObject.getInt("error");
      		    		  if(error>0){
      		    			  //返回2说明该账号没有绑定账号信息
      		    			  if(error==2){
      		    				  
      		    				  // Error 2 saves the provider type and uid in application storage
      		    				  // before broadcasting login and closing; BindActivity's second
      		    				  // button resets both.
      		    				  ExamApplication.putInt("sso_type",sso_type);
      		    				  ExamApplication.putString("sso_uid",sso_uid);
      		    				  sendBroadcast(new Intent("com.belriro.exam.receiver.login"));   		    			
      		    			      finish();

      		    			  }else{
	      		    		      String errstr=jsonObject.getString("errmsg");
	      		    		      SysUtils.showError(errstr);
      		    			  }
      		    		  }else{      		    		     
      		    			  // On error 0 or below, the full response JSON is handed to
      		    			  // LoginUtils.afterLogin with ctx.
      		    			  SysUtils.showSuccess("登录成功");      		    			
      		    			  //自动登录
      		    			  LoginUtils.afterLogin(ctx,jsonObject);
      		    		  }
      		    	  }catch(Exception e){
      		    		  e.printStackTrace();
      		    	  }
      		      }
      		  },
      		  new Response.ErrorListener(){
      		      public void onErrorResponse(VolleyError volleyError){
      		    	  hideLoading();
      		          SysUtils.showNetworkError();
      		      }
      		  }
      		  );
        executeRequest(r);
        showLoading(this,"正在登录......");
    }

    /**
     * Removes every entry equal to type from the "bind" string; for example ",1,3" with "3" splits
     * into "", "1", "3" and becomes ",1", because the leading empty entry is kept. An empty stored
     * value is left unwritten.
     */
    public void removeType(String type){
        String bind= ExamApplication.getString("bind","");
        if(!StringUtils.isEmpty(bind)){
            String[] bindList=bind.split(",");
            String newbind="";
            String comm="";
            for(int i=0;i<bindList.length;i++){
                String tmp=bindList[i];
                if(!tmp.equals(type)){
                    newbind+=comm;
                    newbind+=tmp;

                    // The separator is set only after the first kept entry, so no comma goes
                    // before it.
                    comm=",";
                }
            }
            ExamApplication.putString("bind",newbind);
        }
    }

    /**
     * Appends a comma and the type without checking for duplicates; for example "" becomes ",2",
     * and ",2" with "2" becomes ",2,2", which removeType("2") clears to "" in one call.
     */
    public void addType(String type){
        String bind=ExamApplication.getString("bind","");
        bind+=",";
        bind+=type;
        ExamApplication.putString("bind",bind);
    }
}
