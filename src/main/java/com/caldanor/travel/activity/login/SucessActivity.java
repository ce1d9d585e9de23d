/*
 * Shows a success screen whose title and message come from intent extras, then counts down and
 * leaves for the home screen. A java.util.Timer task runs off the main thread and posts each
 * remaining-second value to timeHandler. The handler updates the button label on the main thread
 * and navigates when the count reaches zero. The back action, the button and the countdown all end
 * in goToShouye, and the two static launchers supply the extras that initData reads.
 */
package com.caldanor.travel.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.caldanor.travel.R;
import com.caldanor.travel.TravelApplication;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.activity.main.MainFragmentActivity;
import com.caldanor.travel.activity.scenic.ScenicListTouristActivity;
import com.caldanor.travel.views.TitleBarLayout;

import java.util.Timer;
import java.util.TimerTask;

public class SucessActivity extends BaseActivity {

    private TextView content_tv;
    private TextView ok_btn;
    /**
     * Countdown start in seconds; with a 1000 ms period the labels shown are 5, 4, 3, 2, 1, 0, so
     * navigation happens about five seconds after initData.
     */
    private int time_def = 5; // 秒
    private Timer timer = new Timer();
    /**
     * Used as the Message.what tag between MyTimerTask and timeHandler, not as the timer period.
     */
    final private int COUNT_SECOND = 1000;

    @Override
    public int getLayoutId() {
        return R.layout.register_sucess;
    }

    @Override
    public void initViews(Context mContext, View containView) {
        titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
        titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);
        content_tv = (TextView) findViewById(R.id.content_tv);
        ok_btn = (TextView) findViewById(R.id.ok_btn);

    }

    @Override
    public void bindListener() {
        titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {
            @Override
            public void onLeftClickListener(View view) {
                goToShouye();
            }
        });

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToShouye();
            }
        });

    }

    @Override
    public void initData() {
        String titleStr = getIntent().getStringExtra("titleStr");
        String contentStr = getIntent().getStringExtra("contentStr");

        titleBar.setTitle(titleStr);
        content_tv.setText(contentStr);

        // A cancelled Timer cannot schedule again, so the current timer is cancelled and replaced
        // with a fresh one before the task is scheduled.
        timer.cancel();
        timer = new Timer();

        timer.schedule(new MyTimerTask(time_def), 0, 1000);

    }

    private void goToShouye() {
        // Managers go to MainFragmentActivity and everyone else to ScenicListTouristActivity;
        // finish removes this screen so back does not return to it.
        startActivity(new Intent(mContext, TravelApplication.isManager ? MainFragmentActivity.class : ScenicListTouristActivity.class));
        finish();
    }

    class MyTimerTask extends TimerTask {
        int count = 60;

        public MyTimerTask() {
        }

        public MyTimerTask(int count) {
            this.count = count;
        }

        public void run() {
            // The guard stops sending once count drops below zero, so a tick that fires before
            // cancel takes effect posts nothing.
            if (count >= 0) {
                Message message = new Message();
                message.what = COUNT_SECOND;
                message.arg1 = count;
                timeHandler.sendMessage(message);
                count--;
            }
        }
    }

    /**
     * Created without a Looper, so it binds to the thread that constructs the activity, which lets
     * handleMessage touch views while run() is on the Timer thread.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COUNT_SECOND) {
                ok_btn.setText(getString(R.string.back_to_shouye_str, msg.arg1));
                if (msg.arg1 == 0) {
                    timer.cancel();
                    // 跳转到首页
                    goToShouye();
                }
            }

        }
    };



    @Override
    protected void onDestroy() {
        // Cancelling here stops further ticks, so no navigation is posted after the screen is
        // gone.
        if (timer!=null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    public static void skipToSucessActivityFromRegister(final Context context) {
        Intent intent = new Intent(context, SucessActivity.class);
        intent.putExtra("titleStr", "注册成功");
        intent.putExtra("contentStr", "恭喜您注册成功！");

        context.startActivity(intent);
    }

    public static void skipToSucessActivityFromFindPwd(final Context context) {
        Intent intent = new Intent(context, SucessActivity.class);
        intent.putExtra("titleStr", "找回密码");
        intent.putExtra("contentStr", "恭喜您找回密码成功！");

        context.startActivity(intent);
    }
}
