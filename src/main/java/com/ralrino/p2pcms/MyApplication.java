/*
 * Sets up process-wide state when the app process starts, and releases the camera side of it on
 * termination. onCreate first stores the instance in the static app field. It then applies a saved
 * language override, initialises the Camera library, and sizes the ConstantsCore buffer limits
 * from the device memory class before the device managers start. Last, it configures the shared
 * ImageLoader singleton. The device step passes MyApplication.app to ReceiveSettingListener, so
 * app must be assigned before it runs. Two static helpers serve other classes: one lists running
 * processes and one switches an activity's full-screen window flag.
 */
package com.ralrino.p2pcms;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.welteren.gcd10000.core.ReceiveSettingListener;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.DevicesOperate;
import com.welteren.ushacam.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.ralrino.p2pcms.util.LogManager;
import com.tutk.IOTC.Camera;

import java.util.List;
import java.util.Locale;

public class MyApplication extends Application {

    /**
     * Preference key inside the SP_FILE store; its value is compared against the CN, TW, UK and US
     * codes below.
     */
    private static final String LOCAL_LANGUAGE = "local_language";
    private static final String SP_FILE = "P2PViewCam";
    private static final String TAG = "MyApplication";
    private static final String SIMPLIFIED_CHINESE = "CN";
    private static final String TRADITIONAL_CHINESE = "TW";
    private static final String ENGLISH_US = "US";
    private static final String ENGLISH_UK = "UK";
    /**
     * Assigned at the start of onCreate, so it is null before then and must not be read earlier in
     * startup.
     */
    public static MyApplication app;

    /**
     * Returns the list ActivityManager reports for the whole system, not only for this app.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        ActivityManager manager    = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager.getRunningAppProcesses();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app=this;
        initLanguage();
        initializeTUTK();
        initializePPCS();
        initImageLoader(this);
    }

    /**
     * Applies the language LanguageActivity stored; without a stored choice the system's stays.
     */
    private void initLanguage() {
        // When no code is stored the default is the empty string, which matches no branch below,
        // so the method returns before updateConfiguration and the system locale stays.
        String language = getSharedPreferences(SP_FILE, MODE_PRIVATE).getString(LOCAL_LANGUAGE, "");
        Configuration configuration = getResources().getConfiguration();
        if (SIMPLIFIED_CHINESE.equals(language)) {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (TRADITIONAL_CHINESE.equals(language)) {
            configuration.locale = Locale.TRADITIONAL_CHINESE;
        } else if (ENGLISH_UK.equals(language) || ENGLISH_US.equals(language)) {
            configuration.locale = Locale.ENGLISH;
        } else {
            return;
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private void initializeTUTK() {
        Camera.init();
    }

    /**
     * 初始化视频缓冲区大小并初始化设备
     */
    private void initializePPCS() {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class, which is in megabytes, is held here only long enough for the
        // comparison below; both branches then overwrite the field.
        ConstantsCore.lMaxMemory=manager.getMemoryClass();
        // Worked values: a memory class of 256 or more gives lMaxVideoBuff 2048000 and lMaxMemory
        // 1048576; a memory class of 192 gives 1024000 and 102400.
        if(ConstantsCore.lMaxMemory>=256){
            ConstantsCore.lMaxVideoBuff=2048000;
            ConstantsCore.lMaxMemory=1024*1024;
        }else{
            ConstantsCore.lMaxVideoBuff=1024000;
            ConstantsCore.lMaxMemory=1024*100;
        }
        LogManager.i(TAG, "APP正常使用内存大小->" + manager.getMemoryClass());
        LogManager.i(TAG, "APP开启largeHeap内存大小->" + manager.getLargeMemoryClass());

        DevicesManage.getInstance().initAll();
        // Relies on app having been set in onCreate before this method runs.
        DevicesOperate.getInstance().setCallBack(ReceiveSettingListener.getInstance_2(MyApplication.app));
    }

    private void initImageLoader(Context context) {

        // Every display call that passes no options of its own shows pictures_no while loading and
        // on failure. It decodes at power-of-two subsampling in RGB_565, which takes two bytes per
        // pixel instead of four. The Handler is created here, on the thread that runs onCreate.
        DisplayImageOptions defaultOptions =
                new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.pictures_no)
                        .showImageOnFail(R.drawable.pictures_no)
                        .resetViewBeforeLoading(false)
                        .delayBeforeLoading(0)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new SimpleBitmapDisplayer())
                        .handler(new Handler())
                        .build();

        // Decoded images are capped at 480x800 and load on three worker threads in FIFO order, one
        // notch below normal priority. Only one size per image is kept in memory. Files go to the
        // external cache directory, named by hash code.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024)) //限制使用的内存量为2M
                .memoryCacheSize(2 * 1024 * 1024)                 //限制2m缓存
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiscCache(getApplicationContext().getExternalCacheDir()))
                .diskCacheSize(50 * 1024 * 1024)                          // 50 Mb
                .diskCacheFileCount(100)                                  //限制上限文件数
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(defaultOptions)
                .writeDebugLogs() // Remove for release app
                .build();

        // Has to run before other code asks ImageLoader.getInstance() to load images, which is why
        // it sits in Application.onCreate.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        //退出时销毁所有Camera
        DevicesManage.getInstance().deinitAll();
        // Camera.uninit runs after the devices are deinitialised, reversing the startup order of
        // Camera.init before initAll.
        Camera.uninit();
    }

    /**
     * 隐藏或显示状态栏
     */
    public static void showOrHideFullScreen(Activity activity, boolean isShow) {

        // Despite the name, true turns on FLAG_FULLSCREEN and low-profile mode, hiding the status
        // bar; false clears the flag and restores normal system UI.
        if (isShow) {
            final WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // OR and AND-NOT change only the full-screen bit and leave the window's other flags as
            // they were.
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            activity.getWindow().setAttributes(params);
        } else {
            final WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
            activity.getWindow().setAttributes(params);
        }
    }
}
