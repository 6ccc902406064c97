/*
 * Shows a full-screen splash with a chain of fade animations, then opens MainActivity four seconds
 * later and closes itself. On Android M and later, the timer and animations start only once read
 * access to external storage is granted, either already or through the permission request. A
 * refusal closes the splash. The shared handler and launchMainRunnable tie these paths together,
 * and onDestroy and onBackPressed cancel a pending launch.
 */
package net.ixmezo.games.musicflash;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TitleActivity extends Activity {

    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult.
     */
    public static final int REQ_PERMISSION = 1005;

    private Handler handler = new Handler();
    private Runnable launchMainRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            // Finishing the splash keeps it off the back stack once MainActivity is up.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                .LayoutParams.FLAG_FULLSCREEN);

        // Keeps the display from sleeping while the splash runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_title);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkPermission();
        else {
            // The launch timer and the animations start together, so the four seconds also cover
            // the animations.
            handler.postDelayed(launchMainRunnable, 4000);
            startAnimation();
        }
    }

    public void startAnimation() {
        final ImageView authorText = (ImageView) findViewById(R.id.authorText);
        final ImageView libgdxLogo = (ImageView) findViewById(R.id.libgdxLogo);
        final LinearLayout headphoneImage = (LinearLayout) findViewById(R.id.headphoneImage);

        // fadeIn is shared by all three sets and runs from 100 ms to 700 ms of each set.
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setStartOffset(100);
        fadeIn.setDuration(600);

        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(800);
        fadeOut.setDuration(800);

        Animation longFadeOut = new AlphaAnimation(1.0f, 0.0f);
        longFadeOut.setInterpolator(new AccelerateInterpolator());
        longFadeOut.setStartOffset(1500);
        longFadeOut.setDuration(800);

        // Passing false lets each child animation keep its own interpolator.
        AnimationSet authorAnimation = new AnimationSet(false);
        authorAnimation.addAnimation(fadeIn);
        authorAnimation.addAnimation(fadeOut);
        authorAnimation.setRepeatMode(0);
        authorAnimation.setRepeatCount(0);

        final AnimationSet libgdxAnimation = new AnimationSet(false);
        libgdxAnimation.addAnimation(fadeIn);
        libgdxAnimation.addAnimation(fadeOut);
        libgdxAnimation.setRepeatMode(0);
        libgdxAnimation.setRepeatCount(0);

        final AnimationSet headPhoneAnimation = new AnimationSet(false);
        headPhoneAnimation.addAnimation(fadeIn);
        headPhoneAnimation.addAnimation(longFadeOut);
        headPhoneAnimation.setRepeatMode(0);
        headPhoneAnimation.setRepeatCount(0);
        // Fill-after keeps the headphone image faded out when the set ends, instead of returning
        // to full alpha.
        headPhoneAnimation.setFillAfter(true);

        authorAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                authorText.clearAnimation();
                libgdxLogo.startAnimation(libgdxAnimation);
            }
        });

        libgdxAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                libgdxLogo.clearAnimation();
                // 显示耳机的动画效果
                headphoneImage.startAnimation(headPhoneAnimation);

            }
        });


        // The libgdx set ends when fadeOut ends at 800 + 800 = 1600 ms. The headphone set then
        // ends at 1500 + 800 = 2300 ms, about 3900 ms in all, just before the 4000 ms launch.
        libgdxLogo.startAnimation(libgdxAnimation);

    }

    /**
     * 权限检查，如果未授权则请求授权
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checkPermission() {
        // 检查是否授权
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) { // 没有授权
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)){
            }
            // 请求权限
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQ_PERMISSION);
        } else { // 已经授权
            // Access is already granted, so the splash starts the same way as on older versions.
            handler.postDelayed(launchMainRunnable, 4000);
            startAnimation();
        }
    }

    /**
     * 授权回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // A cancelled request delivers an empty result array, which counts as a refusal and
            // closes the splash.
            case REQ_PERMISSION:
                // 如果请求被取消，则结果数组为空
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 已获得授权
                    handler.postDelayed(launchMainRunnable, 4000);
                    startAnimation();
                } else {
                    // 用户拒绝授权 停用应用
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // A splash destroyed before its four seconds are up must not open MainActivity later.
        handler.removeCallbacks(launchMainRunnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving with back must not open MainActivity after the splash is gone.
        handler.removeCallbacks(launchMainRunnable);
        super.onBackPressed();
    }

}
