/*
 * Base activity that finishes any instance the system recreates from saved state, and otherwise
 * tracks live instances in a static stack of weak references. onCreate decides which path runs.
 * The restoreFinishing flag it sets then suppresses every onPage* hook in the later lifecycle
 * callbacks, so subclasses only see pages that were created normally. Saved state is dropped at
 * both ends: super.onCreate gets null and onSaveInstanceState clears the bundle.
 */
package com.base.framework.gui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.base.framework.DeviceUtils;
import com.base.framework.log.Logger;
import com.base.framework.log.LoggerImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class AbsActivity extends AppCompatActivity
{
	protected Logger logger;

	private WeakReference<AbsActivity> activityRef;
	/**
	 * Shared by every instance. Entries are added in onCreate and removed in onDestroy, and
	 * getTopActivity prunes them lazily, so cleared or finishing references can remain in between.
	 */
	private static ArrayList<WeakReference> activityStack = new ArrayList<WeakReference>();

	/**
	 * Static, so it flips at most once per process. It is cleared only on the restore path, so
	 * onAppLaunch runs for the first restored activity and never for a normal launch.
	 */
	private static boolean firstLaunch = true;

	/**
	 * 从栈顶查找未finish的Activity，并移除已回收或已finish的引用
	 */
	public static AbsActivity getTopActivity(){
		AbsActivity topActivity = null;
		// Walks from the newest entry down, dropping dead entries until a live activity is found;
		// entries below it are not checked. Example: a stack [A, B finishing] removes B and
		// returns A, and an empty stack returns null.
		for(int i=activityStack.size()-1;i>=0;i--){
			topActivity = (AbsActivity) activityStack.get(i).get();
			if(topActivity==null||topActivity.isFinishing()){
				activityStack.remove(i);
			}else{
				return topActivity;
			}
		}
		return null;
	}

	private  boolean resumed;

	/**
	 * 是否已经执行了保存恢复
	 */
	private boolean restoreFinishing = false;

	/*
	 * Lifecycle callbacks
	 */
	protected void onPageInactive(){}
	protected void onPageCreate(Bundle savedInstanceState){}

	//	只申请未授权且无需向用户解释理由的权限
	public void requestPermissionsIfNeeded(String... permissions){
		if(permissions!=null){
			ArrayList<String> askPermissions = new ArrayList<>();
			for(String permission:permissions){
				// A permission the user should be shown a rationale for is skipped, not requested.
				// Example: with CAMERA granted and LOCATION denied without a rationale, only
				// LOCATION is requested, and if nothing qualifies no request is made.
				if(ContextCompat.checkSelfPermission(this, permission)!= PackageManager.PERMISSION_GRANTED){
					if(!ActivityCompat.shouldShowRequestPermissionRationale(this,permission)){
						askPermissions.add(permission);
					}
				}
			}
			if(askPermissions.size()!=0){
				String[] requestPermissions=new String[askPermissions.size()];
				for(int i=0;i<askPermissions.size();i++){
					requestPermissions[i] = askPermissions.get(i);
				}
				// The request code is always 0, and onRequestPermissionsResult only forwards to
				// super, so subclasses must override it to react to the result.
				ActivityCompat.requestPermissions(this,requestPermissions,0);
			}
		}
	}

	/**
	 * 判断权限是否已经授予
	 */
	public boolean hasPermission(String permissions){
		return ContextCompat.checkSelfPermission(this,permissions)==PackageManager.PERMISSION_GRANTED;
	}

	protected void onPageActive(){}

	/**
	 * 是否由框架处理系统恢复的Activity（直接finish）
	 */
	protected boolean shouldHandleRestore(){
		return true;
	}

	protected void onAppLaunch(){}

	protected void onPageStart(){}
	protected void onPageDestroy(){}

	//页面当前是否处于resumed状态
	public boolean isPageResumed()
	{
		return resumed;
	}

	protected void onPageStop(){}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Passing null keeps the framework from restoring views and fragments from the old state,
		// whichever branch runs below.
		super.onCreate(null);
		// 如果是系统内部恢复的Activity，则直接finish
		if (savedInstanceState != null && shouldHandleRestore()) {
			if (firstLaunch){
				firstLaunch = false;
				onAppLaunch();
			}
			this.restoreFinishing = true;
			// activityRef stays null on this path, and onDestroy checks restoreFinishing before it
			// touches the shared stack or calls onPageDestroy.
			finish();
		} else {
			logger = LoggerImpl.getInstance();
			logger.setEnabled(DeviceUtils.isDebuggable(this));
			activityRef = new WeakReference<>(this);
			activityStack.add(activityRef);

			onPageCreate(savedInstanceState);
		}
	}

	@Deprecated
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (!restoreFinishing){
			if (activityRef != null){
				activityStack.remove(activityRef);
			}
			onPageDestroy();
		}
	}

    @Deprecated
	@Override
	protected void onPause() {
		super.onPause();

		// resumed is updated on the restore path too; only the page hook is suppressed.
		resumed = false;
		if (!restoreFinishing){
			onPageInactive();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

    @Deprecated
	@Override
	protected void onResume() {
		super.onResume();
		
		resumed = true;

		if (!restoreFinishing){
			onPageActive();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState!=null){
			// Clearing the bundle without calling super leaves nothing for the system to restore.
			outState.clear();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
	}

	@Deprecated
	@Override
	protected void onStart() {
		super.onStart();

		if (!restoreFinishing) {
			onPageStart();
		}
	}
	
	@Deprecated
	@Override
	protected void onStop() {
		super.onStop();
		
		if (!restoreFinishing) {
			onPageStop();
		}
		
	}
	
	


}
