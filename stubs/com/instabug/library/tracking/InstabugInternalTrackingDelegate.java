// Stands in for the SDK's activity tracker: follows the app's resumed activity (not the SDK's own screen)
// through the application's ActivityLifecycleCallbacks, and hands the activity's touch events to its listener.
package com.instabug.library.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import com.instabug.library.InstabugActivity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class InstabugInternalTrackingDelegate implements Application.ActivityLifecycleCallbacks {
	public interface ActivityListener {
		void onActivityResumed(Activity activity);

		void onActivityPaused(Activity activity);

		void onTouchEvent(MotionEvent event);
	}

	private static final InstabugInternalTrackingDelegate INSTANCE = new InstabugInternalTrackingDelegate();

	private Application application;
	private Activity currentActivity;
	private ActivityListener listener;

	public static InstabugInternalTrackingDelegate getInstance() {
		return INSTANCE;
	}

	public void init(Application app) {
		if (application != null) application.unregisterActivityLifecycleCallbacks(this);
		application = app;
		app.registerActivityLifecycleCallbacks(this);
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setActivityListener(ActivityListener listener) {
		this.listener = listener;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (!(activity instanceof InstabugActivity)) currentActivity = activity;
		final Window.Callback callback = activity.getWindow().getCallback();
		if (!Proxy.isProxyClass(callback.getClass())) {
			activity.getWindow().setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
					new Class[]{Window.Callback.class}, new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
							if (method.getName().equals("dispatchTouchEvent") && listener != null) {
								listener.onTouchEvent((MotionEvent) args[0]);
							}
							return method.invoke(callback, args);
						}
					}));
		}
		if (listener != null) listener.onActivityResumed(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (listener != null) listener.onActivityPaused(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (currentActivity == activity) currentActivity = null;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
