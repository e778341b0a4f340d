/*
 * Stands in as the app's Application and hands control to a delegate application named by the
 * DELEGATE_APPLICATION_CLASS_NAME meta-data. attachBaseContext runs the patch check and keeps the
 * loaded patch path. onCreate then creates the delegate, points the package's source and resource
 * paths and Resources at the patch file when it exists, attaches the delegate to this base
 * context, registers it as the package's application, runs its onCreate, and finally lets check
 * test it. Each reflective step prints and swallows its own exceptions, so later steps still run
 * after an earlier one fails.
 */
package com.base.common.hotfix.Main;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 代理Application
 */
public class ProxyApplication extends Application {
	/**
	 * Patch path from getPatchPath; null when no patch was loaded.
	 */
	private String apkName;

	private AssetManager createAssetManager(String file) {
		AssetManager replaceAssetManager = null;
		try {
			// addAssetPath is looked up by reflection and called on a fresh instance; any failure
			// returns null.
			replaceAssetManager = AssetManager.class.newInstance();
			Method addAssetPath = replaceAssetManager.getClass().getMethod("addAssetPath",
					new Class[] { String.class });
			addAssetPath.invoke(replaceAssetManager, file);
		} catch (Exception e) {
			e.printStackTrace();
			replaceAssetManager = null;
		}
		return replaceAssetManager;
	}
	private Resources createResources(AssetManager assetManager) {
		Resources resources = getBaseContext().getResources();
		// Keeps the current display metrics and configuration but reads resources through the
		// given asset manager.
		Resources replace = new Resources(assetManager, 
						resources.getDisplayMetrics(),
					   resources.getConfiguration());
		return replace;
	}
	
	private String getExtra(String key, String defaultValue) {
		String result = defaultValue;
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(super.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			if (null != metaData && metaData.containsKey(key)) {
				result = metaData.getString(key);
				// A relative name is made absolute, e.g. ".MyApp" in package com.x becomes
				// "com.x.MyApp"; a missing key or any failure returns the default.
				if (result.startsWith(".")) {
					result = super.getPackageName() + result;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	private Application loadClassLoader(String className) {
		Application tempApplication = null;
		try {
			// Resolved through this application's class loader, whose dex entries may already come
			// from the patch; on failure null is returned and passed on by onCreate.
			tempApplication = (Application) Class.forName(className,
					true, getClassLoader()).newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempApplication;
	}
	
	private void replaceApplicationContext(Application appLication) {
		try {
			Context contextImpl = getBaseContext();
			// mBase is declared on a superclass, which FieldWriter finds by climbing the class
			// chain.
			FieldWriter<Context> contextWriter1 = new FieldWriter<Context>(appLication, "mBase");
			contextWriter1.setValue(contextImpl);
			Field outerContextField = contextImpl.getClass()
					.getDeclaredField("mPackageInfo");
			outerContextField.setAccessible(true);
			Object packageObject = outerContextField.get(contextImpl);
			// Stores the delegate as mApplication on the object held in the base context's
			// mPackageInfo.
			Field contextField = packageObject.getClass().getDeclaredField(
					"mApplication");
			contextField.setAccessible(true);
			contextField.set(packageObject, appLication);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void replaceField() {
		try {
			Context contextImpl = getBaseContext();
			Field outerContextField = contextImpl.getClass()
					.getDeclaredField("mPackageInfo");
			outerContextField.setAccessible(true);
			Object packageObject = outerContextField.get(contextImpl);
			String resourcesFile = apkName;
			// Without an existing patch file the paths and resources are left untouched.
			if(resourcesFile != null && new File(resourcesFile).exists()) {
				Field resField = packageObject.getClass().getDeclaredField("mResDir");
				resField.setAccessible(true);
				resField.set(packageObject, resourcesFile);
				
				Field appField = packageObject.getClass().getDeclaredField("mAppDir");
				appField.setAccessible(true);
				appField.set(packageObject, resourcesFile);
				
				Field applicationInfoField = packageObject.getClass().getDeclaredField("mApplicationInfo");
				applicationInfoField.setAccessible(true);
				Object applicationInfoFieldObject = applicationInfoField.get(packageObject);
				
				Field sourceDirField = applicationInfoFieldObject.getClass().getDeclaredField("sourceDir");
				sourceDirField.setAccessible(true);
				sourceDirField.set(applicationInfoFieldObject, resourcesFile);
				
				Field publicSourceDirField = applicationInfoFieldObject.getClass().getDeclaredField("publicSourceDir");
				publicSourceDirField.setAccessible(true);
				publicSourceDirField.set(applicationInfoFieldObject, resourcesFile);
				
				AssetManager assetManager = createAssetManager(resourcesFile);
				Resources resources = createResources(assetManager);
				
				// The context and the package object get the same Resources, so lookups through
				// either read the patch file.
				Field contextResourcesField = contextImpl.getClass().getDeclaredField("mResources");
				contextResourcesField.setAccessible(true);
				contextResourcesField.set(contextImpl, resources);
				
				Field resourcesField = packageObject.getClass().getDeclaredField("mResources");
				resourcesField.setAccessible(true);
				resourcesField.set(packageObject, resources);
			}
		} catch (NoSuchFieldException e) {
			 e.printStackTrace();
		 } catch (IllegalAccessException e) {
		 e.printStackTrace();
		 } catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setBaseContext(Application application) {
		try {
			// attach is not public, so it is made accessible and invoked with this proxy's base
			// context, giving the delegate the same context.
			Method method =  Application.class.getDeclaredMethod("attach", Context.class);
				method.setAccessible(true);
				method.invoke(application,getBaseContext());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Referencing FieldWriter.class resolves that class before the patch check below runs.
		System.out.print(FieldWriter.class);
		// super must run first, because the patch check reads the files directory and preferences
		// through base.
		initProxyApplication(base);
	}
    public void check(Application application) {
        // the delegate is usable: nothing more to do
        try {
                // The delegate counts as usable when its package name is non-empty, a platform
                // layout inflates and resources exist; an exception falls through to the rebuild
                // below.
                if (!TextUtils.isEmpty(application.getPackageName())
                        && LayoutInflater.from(application).inflate(android.R.layout.simple_list_item_1, null) != null
                        && application.getResources() != null) {
                        return;
                }
        } catch (Exception e) {
              e.printStackTrace();
        }
        // otherwise start a fresh delegate bound to this application
        try {
              super.onCreate();
              Class<?> baseApplicationClass = Class.forName("com.base.common.gui.activity.BaseApplicaton",
                              true, getClassLoader());
              // A fresh delegate instance gets this proxy written into the application field
              // declared on the base class, then runs its own onCreate.
              Object target = Class.forName(this.getExtra(
                      "DELEGATE_APPLICATION_CLASS_NAME", "android.app.Application")).newInstance();
              Field applicationField = baseApplicationClass.getDeclaredField("application");
              applicationField.setAccessible(true);
              applicationField.set(target, this);
              Application targetApp = (Application)target;
              targetApp.onCreate();
        } catch(Exception e) {
               e.printStackTrace();
        }
    }
	public void initProxyApplication(Context base) {
		this.apkName = MyPathClassLoader.getPatchPath(base);
	}
	
	@Override
	public void onCreate() {
		getFilesDir().mkdirs();
		Log.i("Seven", "ProxyApplication onCreate");
		String extra_class_name = this.getExtra(
				"DELEGATE_APPLICATION_CLASS_NAME",
				"android.app.Application");
		Application application = loadClassLoader(extra_class_name);
		// Paths and resources are replaced before attach, so the delegate starts with the patched
		// context; it is registered only after attach, and check runs after its onCreate.
		replaceField();
		setBaseContext(application);
		replaceApplicationContext(application);
		try {
			application.onCreate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		check(application);
	}
}
