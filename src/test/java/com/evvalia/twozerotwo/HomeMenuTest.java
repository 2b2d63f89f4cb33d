package com.evvalia.twozerotwo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.evvalia.twozerotwo.activity.more.AlarmActivity;
import com.evvalia.twozerotwo.activity.more.BlockUserActivity;
import com.evvalia.twozerotwo.activity.more.ChargingActivity;
import com.evvalia.twozerotwo.activity.more.GoodsActivity;
import com.evvalia.twozerotwo.activity.more.MyMegaphoneActivity;
import com.evvalia.twozerotwo.activity.more.ProfileActivity;
import com.evvalia.twozerotwo.activity.more.ReportActivity;
import com.evvalia.twozerotwo.activity.more.SetUpActivity;
import com.evvalia.twozerotwo.activity.more.ThemeActivity;
import com.evvalia.twozerotwo.activity.more.auth.AuthCenterActivity;
import com.evvalia.twozerotwo.activity.more.manual.ManualActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's menu: each row opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    @Test
    public void eachMenuRowOpensItsScreen() {
        SubMainActivity home = AccountSteps.signUp("menu@example.com", "10");
        AccountSteps.tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        Object[][] rows = {
                {R.id.ll_menu_profile, ProfileActivity.class}, {R.id.ll_menu_charging, ChargingActivity.class},
                {R.id.ll_menu_my_megaphone, MyMegaphoneActivity.class}, {R.id.ll_menu_block_user, BlockUserActivity.class},
                {R.id.ll_menu_report, ReportActivity.class}, {R.id.ll_menu_auth, AuthCenterActivity.class},
                {R.id.ll_menu_setup, SetUpActivity.class}, {R.id.ll_menu_alarm, AlarmActivity.class},
                {R.id.ll_menu_theme, ThemeActivity.class}, {R.id.ll_menu_manual, ManualActivity.class},
                {R.id.ll_menu_goods, GoodsActivity.class}};
        for (Object[] row : rows) {
            AppTestSupport.nextStarted(0);
            AccountSteps.tap(home.findViewById((Integer) row[0]));
            Intent started = AppTestSupport.nextStarted(5000);
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            if (row[1] == ProfileActivity.class) {
                assertEquals(ProfileActivity.MODE.MODIFY, started.getSerializableExtra(ProfileActivity.INTENT_KEY_MODE_E));
            }
        }
    }
}
