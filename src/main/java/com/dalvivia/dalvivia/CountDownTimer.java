/*
 * Counts a button down one second at a time and restores it when done. startTime schedules a
 * single one-second task on a fresh Timer. The task decrements cnt and posts it to the handler,
 * which either shows the count and calls startTime again or, at zero, calls stopTime. cnt is
 * written on the timer thread and read and reset on the handler's thread.
 */
package com.dalvivia.dalvivia;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownTimer {
    private Timer timer=null;
    private TimerTask task=null;
    private int cnt=60;
    private int cntMax=60;
    private String btnCountDownText;
    private String btnResendText;
    private Button btnSendVerifier;

    public CountDownTimer(String countDownText,String resendText,Button btnSendVerifier) {
        btnResendText = resendText;
        btnCountDownText = countDownText;
        this.btnSendVerifier = btnSendVerifier;
    }
    /**
     * Sets both the start and the reset value; setTime(60) gives 60 ticks, showing 59 down to 1,
     * then the resend text after 60 seconds.
     */
    public void setTime(int delay) {
        cntMax = delay;
        cnt = delay;
    }


    //Handler 接收timer所发的消息并执行相应的动作
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.arg1==0) {
                stopTime();
            } else {
                btnSendVerifier.setText(msg.arg1 + btnCountDownText);
                startTime();
            }
            super.handleMessage(msg);
        }
    };


    //定义定时器任务
    public void startTime() {
        // The previous one-shot timer has fired; cancelling it ends its thread.
        if (timer != null) timer.cancel();
        timer = new Timer();//实例化Timer类
        task = new TimerTask() {
            @Override
            public void run() {
                cnt--;

                Message message = new Message();
                message.arg1 = cnt;
                handler.sendMessage(message);
            }
        };
        timer.schedule(task,1000); 
    }


    public void stopTime() {
        // Register calls this on a failed registration even if no code was asked for.
        if (timer != null) timer.cancel();
        btnSendVerifier.setText(btnResendText);
        btnSendVerifier.setEnabled(true);
        // Resets the count so the next startTime begins again from cntMax.
        cnt = cntMax;
    }


}
