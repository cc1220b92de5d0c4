/*
 * Startup screen that shows a cached or bundled splash image, refreshes that image from the server
 * and decides where the user goes next. onCreate stores the screen size in static fields, shows
 * the logo, posts a 2-second timer and then runs initApp on a background thread. initApp may fetch
 * a new startup image. When the saved auto-login flag is set, it also posts the stored phone and
 * password to the login endpoint: success opens MainActivity and any failure opens
 * PrefaceActivity. The timer acts only when auto-login is off, so while the flag stays unchanged
 * the two paths do not overlap. logoPath, the screen size and logoBitmap are static and shared by
 * the static image helpers.
 */
package com.ixtevel.itom;

import app.http.HttpException;
import app.http.ProgressListener;
import app.http.ResponseListener;
import app.response.TypeReference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.widget.ImageView;

import com.car.wifi.R;
import com.ixtevel.itom.entity.LoginRequest;
import com.ixtevel.itom.entity.LogoInfo;
import com.ixtevel.itom.entity.Mifi;
import com.ixtevel.itom.entity.Response;
import com.ixtevel.itom.entity.UserInfo;
import com.ixtevel.itom.prefs.AppPreferences;
import com.ixtevel.itom.prefs.BitmapUtils;
import com.ixtevel.itom.volleyrequest.AsyncRequest;
import com.ixtevel.itom.volleyrequest.BusinessConstants;
import com.ixtevel.itom.volleyrequest.FileClientFactory;
import com.ixtevel.util.BitmapBlurUtil;
import com.ixtevel.util.UmengUpdater;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

public class LaunchActivity extends FragmentActivity {
	
	/**
	 * Request code checked in onActivityResult; a RESULT_OK result for it opens PrefaceActivity
	 * before this screen finishes.
	 */
	public static final int REQUEST_CODE = 1;
	
	/**
	 * Runs the splash timer and the delayed post-login navigation on the main thread; onDestroy
	 * removes the splash callback from it.
	 */
	private Handler handler;
	private ImageView logoView;
	/**
	 * Absolute path of the cached company logo on external storage; set in onCreate and read by
	 * showLogo and downloadLogo, so neither may run before onCreate.
	 */
	public static String logoPath = "";
	/**
	 * Screen size captured in onCreate and used as the target size when decoding the cached logo
	 * file.
	 */
	private static int screenWidth, screenHeight;
	/**
	 * Bitmap currently set as the logo background; each showLogo call assigns a new one, and
	 * onDestroy recycles the last.
	 */
	private static Bitmap logoBitmap;
	
	/**
	 * Fires 2000 ms after onCreate; when auto-login is on it does nothing and leaves navigation to
	 * the autoLogin callbacks.
	 */
	Runnable splashRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isLoggedIn()) {
                PrefaceActivity.launch(LaunchActivity.this);
                finish();
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.launch_activity_layout);
		// Display.getWidth and getHeight return the current display size in pixels, e.g. 1080 and
		// 1920 on a portrait 1080p screen.
		Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();  
        Log.i("LaunchActivity", "width:" + screenWidth +  "    height:" + screenHeight);
		handler = new Handler();
		logoView = (ImageView) findViewById(R.id.logo);
		// Builds the cache path as the ixtevel/company_logo.jpg file under the external storage
		// root; it must be set before showLogo reads it on the next line.
		logoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixtevel/company_logo.jpg";
		showLogo(logoView, this);
		scheduleSplash();
		
		// initApp runs on a background thread so the startup image check and the login setup do
		// not hold up the first frame.
		new AsyncTask<Void, Void, Void>(){
			
			@Override
			protected Void doInBackground(Void... params) {
				initApp();
				return null;
			}
		}.execute();
		
	}
	
	private void initApp() {
		
		UmengUpdater.resetUpdateFlag();
		
		// The startup image is requested only when BitmapBlurUtil reports it is needed; otherwise
		// the image shown in onCreate stays.
		if (BitmapBlurUtil.needsStartupImage(this)) {
			loadStartupImage();
		}

		autoLogin();
	}
	
	/**
	 * Replaces handler with a fresh one before posting, so splashRunnable sits on the instance
	 * that onDestroy later clears.
	 */
	private void scheduleSplash() {
		handler = new Handler(); 
		handler.postDelayed(splashRunnable, 2000);
	}
	
	/**
	 * The saved auto-login flag stands for a signed-in user and picks between the splash timer
	 * path and the autoLogin path.
	 */
	private boolean isLoggedIn() {
		return AppPreferences.isAutoLogin(this);
	}
	
	/**
	 * Asks /startUp/startImage for a newer startup image. A code 1 reply with a non-zero time and
	 * a non-empty image URL saves that time and downloads the image in the background. Any other
	 * code, or an HTTP error, shows the existing image again.
	 */
	private void loadStartupImage() {
		AsyncRequest.Builder reqBuilder = new AsyncRequest.Builder();
		Map<String, String> params = new TreeMap<String, String>();
		// Sends the update time saved by the previous successful reply to this request.
		params.put("updateTime",String.valueOf(AppPreferences.getLogoUpdateTime(this)));
		reqBuilder.addQueryParameters(params);
		reqBuilder.setResponseType(new TypeReference<Response<LogoInfo>>(){}.getType());
		reqBuilder.setResponseListener(new ResponseListener<Response<LogoInfo>>(){

			@Override
			public void onResponse(Response<LogoInfo> response) {
				Log.i("result","result:"+response.toString());
				if(response.getCode()==1){
					final LogoInfo logo = response.getResult();
					// An updateTime of 0 counts as no new image, and the cached or bundled image
					// is shown again.
					if(logo.getUpdateTime() == 0){
						showLogo(logoView, LaunchActivity.this);
						return;
					}
					
					
					// A code 1 reply with a non-zero time but an empty URL returns without saving
					// the time or changing the view.
					if(TextUtils.isEmpty(logo.getImageUrl()))
						return;
					
					// The time is stored before the download starts, so it is saved even when the
					// download then fails.
					AppPreferences.saveLogoUpdateTime(LaunchActivity.this, logo.getUpdateTime());
					new AsyncTask<Void, Void, Void>(){
						
						@Override
						protected Void doInBackground(Void... params) {
							try {
								// The reply's image URL is appended to the business base URL to
								// form the full download address.
								downloadLogo(logoView,BusinessConstants.getBusinessUrl() + logo.getImageUrl(), LaunchActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}
					}.execute();
					
				}else{
					showLogo(logoView, LaunchActivity.this);
				}
				
			}

			@Override
			public void onErrorResponse(HttpException exception) {
				exception.printStackTrace();
				showLogo(logoView, LaunchActivity.this);
			}
			
		});
		reqBuilder.setModule("/startUp/startImage");
		AsyncRequest request = reqBuilder.build();
		request.get();
	}
	
	/**
	 * Sets the bundled welcome drawable through post, so the view is only touched on its own
	 * thread.
	 */
	private void showWelcomeBackground() {
		logoView.post(new Runnable() {
			@Override
			public void run() {
				logoView.setBackgroundResource(R.drawable.welcome);				
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Does nothing unless the auto-login flag is set. With no stored user it opens PrefaceActivity
	 * at once; otherwise it posts the stored phone and password to /user/login.
	 */
	private void autoLogin() {
		if(isLoggedIn()){
			final UserInfo userInfo = AppPreferences.loadUser(this);
			if(userInfo==null){
				PrefaceActivity.launch(this);
				finish();
			}else{
				AsyncRequest.Builder reqBuilder  = new AsyncRequest.Builder();
				LoginRequest loginRequest = new LoginRequest();
				loginRequest.setPassword(userInfo.getPassword());
				loginRequest.setPhone(userInfo.getPhone());
				reqBuilder.setRequestBody(loginRequest);
				reqBuilder.setResponseType(new TypeReference<Response<UserInfo>>(){}.getType());
				reqBuilder.setResponseListener(new ResponseListener<Response<UserInfo>>() {

					@Override
					public void onResponse(Response<UserInfo> response) {
						// Code 1 means the login succeeded; the stored phone and password are
						// saved again together with the token from the reply.
						if(response.getCode()==1){
							UserInfo result = response.getResult();
							
							MobclickAgent.onProfileSignIn(result.getPhone());
							
							// 保存本地账号密码和新的token
							AppPreferences.saveLogin(LaunchActivity.this, userInfo.getPhone(), userInfo
									.getPassword(), result.getItonCarFiToken());
							// A saved Mifi whose id differs from the id in the reply is cleared
							// before the reply's id is stored; an empty saved id skips the
							// comparison.
							Mifi mifi = AppPreferences.loadMifi(LaunchActivity.this);
							if(!TextUtils.isEmpty(mifi.getMifi_id())){
								if(!mifi.getMifi_id().equals(result.getMifi_id())){
									AppPreferences.clearMifi(LaunchActivity.this);
								}
							}
							AppPreferences.saveMifiId(LaunchActivity.this, result.getMifi_id());
							AppPreferences.saveMifiCommunSuccess(LaunchActivity.this, true);
							// 登录成功应该跳转到Main
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									MainActivity.launch(LaunchActivity.this);
									finish();
								}
							}, 1000);
							
						}else{
							// Any non-1 code returns to PrefaceActivity after the same 1000 ms
							// delay as success, while an HTTP error below switches at once.
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									PrefaceActivity.launch(LaunchActivity.this);
									finish();
								}
							}, 1000);
						}
					}

					@Override
					public void onErrorResponse(HttpException exception) {
						PrefaceActivity.launch(LaunchActivity.this);
						finish();
					}
				});
				reqBuilder.setModule("/user/login");
				AsyncRequest asyncTask = reqBuilder.build();
				asyncTask.post();
			}
		}
	}
	
	@SuppressWarnings("unused")
    private boolean hasSavedSession() {
        return AppPreferences.isAutoLogin(this);
    }
	
	/**
	 * Shows the cached logo file when it exists, decoded to about screen size and set through
	 * iv.post. Without the file it decodes the bundled welcome drawable and sets it directly, so
	 * that branch needs the caller to be on the main thread.
	 */
	private static void showLogo(final ImageView iv, final Context context) {
		File logoImage = new File(logoPath);
		if( logoImage.exists()) {
			logoBitmap = BitmapUtils.decodeFileToSize(logoPath, screenWidth, screenHeight);
			iv.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						iv.setBackgroundDrawable(new BitmapDrawable(context.getResources(), logoBitmap));
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
			});
		} else {
			try {
				logoBitmap = decodeRawBitmap(context, R.drawable.welcome);
		        iv.setBackgroundDrawable(new BitmapDrawable(context.getResources(), logoBitmap));		 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Decodes a raw resource stream in RGB_565, at two bytes per pixel instead of four: a 1080 x
	 * 1920 image takes about 4 MB rather than 8 MB. The purgeable and input-shareable flags let
	 * older Android versions drop and re-decode the pixels.
	 */
	public static Bitmap decodeRawBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		
		return BitmapFactory.decodeStream(is, null, opt);
	}
	
	/**
	 * inSampleSize 2 halves each side, so a 1080 x 1920 file decodes to 540 x 960, a quarter of
	 * the pixels; context is not used.
	 */
	public static Bitmap decodeFileBitmap(Context context, String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 2;
		return BitmapFactory.decodeFile(path, opt);
	}
	
	/**
	 * Downloads the image straight to logoPath and calls showLogo on both success and error. The
	 * view then shows the new file, an older file or the bundled drawable. Called from the
	 * background task in loadStartupImage.
	 */
	private static void downloadLogo(final ImageView iv, String url, final Context context) throws Exception{
		File logoImage = new File(logoPath);
		
		final File parent = logoImage.getParentFile();
		// mkdirs creates every missing folder on the path; the download needs the ixtevel folder
		// to exist.
		if( ! parent.exists() ) parent.mkdirs();
		
		FileClientFactory.createSingleThreadFileClient(context)
			.download(url, logoImage, new ProgressListener<File>(){

				@Override
				public void onStart() {
					
				}

				@Override
				public void onProgress(long progress, long total) {
					
				}

				@Override
				public void onSuccess(File result) {
					showLogo(iv, context);
				}

				@Override
				public void onError(HttpException exception) {
					showLogo(iv, context);
				}
				
			}).start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending splash callback keeps it from opening PrefaceActivity after this
		// activity is gone.
		handler.removeCallbacks(splashRunnable);
		
		// Recycling frees the pixels at once; nulling the field keeps later code from drawing a
		// recycled bitmap.
		if ( logoBitmap != null ) {
			if ( !logoBitmap.isRecycled() ) {
				logoBitmap.recycle();
				logoBitmap = null;
			}				
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result finishes this screen; only RESULT_OK with request code 1 opens
		// PrefaceActivity first.
		if( resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE ) {
			startActivity(new Intent(this, PrefaceActivity.class));
		}
		finish();
	}
	
	public static void launch(Context c) {
		Intent intent = new Intent(c, LaunchActivity.class);
		// Starting an activity from a non-Activity context, such as a service or the application,
		// needs FLAG_ACTIVITY_NEW_TASK or startActivity throws.
		if(!(c instanceof Activity)){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		c.startActivity(intent);
	}
}
