package com.branoro.ai.b2b.activitys;

import static com.branoro.ai.b2b.activitys.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.fragments.FragmentDevices;

import org.junit.Test;

import stubs.cloud.CloudStub;

/** Homes and members through the real screens, from the devices tab's home menu, against the cloud stand-in. */
public class HomeJobsTest extends ScreenJobs {

    /** A home the account made earlier, through the app's home model (as the create screen does). */
    private static void home(String name) throws Exception {
        com.branoro.ai.b2b.datas.HomeInfo info = new com.branoro.ai.b2b.datas.HomeInfo();
        info.familyName = name;
        final int[] state = {0};
        com.branoro.ai.b2b.models.ModelHomeMananger.getInstance().createHome(info, callback(state));
        until(() -> state[0] != 0);
    }

    /** The devices tab once it has loaded the homes (a second after it shows), its title's home menu open. */
    private static ActivityMain devicesTab(String current) throws Exception {
        return devicesTab(main(), current);
    }

    private static ActivityMain devicesTab(ActivityMain main, String current) throws Exception {
        later();
        until(() -> current.equals(title(main)));
        inTab(main, FragmentDevices.class, R.id.top_bar_title).performClick();
        return main;
    }

    /** The devices tab's title: the home it shows. */
    private static String title(ActivityMain main) {
        return ((android.widget.TextView) inTab(main, FragmentDevices.class, R.id.top_bar_title)).getText().toString();
    }

    /** Reloads the home list of a main screen's devices tab, as at a sign-in, and waits for the given home in it. */
    private static void reloadHomes(ActivityMain main, String home) throws Exception {
        java.lang.reflect.Field list = FragmentDevices.class.getDeclaredField("mHomeList");
        list.setAccessible(true);
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentDevices) {
                ((FragmentDevices) f).updateHomeList();
                until(() -> ((java.util.List<?>) list.get(f)).stream()
                        .anyMatch(h -> home.equals(((com.branoro.ai.b2b.datas.HomeInfo) h).familyName)));
            }
        }
    }

    /** The homes the open home menu lists. */
    private static java.util.List<String> menuRows() {
        android.widget.ListAdapter rows = ((android.widget.ListView) popup().getContentView().findViewById(R.id.list)).getAdapter();
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(String.valueOf(rows.getItem(i)));
        }
        return names;
    }

    /** The screen the devices tab's home menu opens from its manager row (id -1); the menu lists the homes. */
    private static ActivityHomes homes(String... names) throws Exception {
        return homes(devicesTab(names[0]), names);
    }

    /** The screen the open home menu of the main screen opens from its manager row; the menu lists the homes. */
    private static ActivityHomes homes(ActivityMain main, String... names) throws Exception {
        assertEquals(java.util.Arrays.asList(names), menuRows());
        popup().getContentView().findViewById(R.id.managerHome).performClick();
        return next(main);
    }

    @Test
    public void createOpenRenameDeleteHome() throws Exception {
        account("owner1@example.cn");
        home("一号家");
        ActivityHomes homes = homes("一号家");
        until(() -> row(homes, R.id.family_group_list, "一号家") != null);
        row(homes, R.id.family_group_list, "一号家").performClick();
        ActivityHomeInfo info = next(homes);
        right(info);
        menu(1);
        toast(s(R.string.tips_one_family_del)); // the only home stays

        right(homes);
        ActivityCreateHome create = next(homes);
        click(create, R.id.btn_create_home);
        toast(s(R.string.input_homename));
        type(create, R.id.edit_home_name, "我的 新家");
        click(create, R.id.btn_create_home);
        toast(s(R.string.homename_illegal));
        type(create, R.id.edit_home_name, "我的新家");
        type(create, R.id.edit_home_description, "三楼");
        click(create, R.id.btn_create_home);
        finished(create);
        later();
        homes.onActivityResult(10, Activity.RESULT_OK, null);
        until(() -> row(homes, R.id.family_group_list, "我的新家") != null);

        // picked in the devices tab's menu, the other home is the one the tab shows
        ActivityMain tab = devicesTab("一号家");
        assertEquals(java.util.Arrays.asList("一号家", "我的新家"), menuRows());
        long newHome = ((android.widget.ListView) popup().getContentView().findViewById(R.id.list)).getAdapter().getItemId(1);
        menu(1);
        until(() -> "我的新家".equals(title(tab)));
        assertEquals(String.valueOf(newHome), com.branoro.ai.b2b.utilitys.MainApplication.getSelectedHomeId());

        row(homes, R.id.family_group_list, "我的新家").performClick();
        info = next(homes);
        right(info);
        menu(0);
        ActivityModifyHome modify = next(info);
        type(modify, R.id.edit_name, "老家");
        right(modify);
        finished(modify);
        info.onActivityResult(10, Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(modify).getResultIntent());
        assertEquals("老家", text(info, R.id.top_bar_title));

        right(info);
        menu(1);
        confirm();
        finished(info);
        later();
        homes.onActivityResult(11, Activity.RESULT_OK, null);
        until(() -> row(homes, R.id.family_group_list, "老家") == null);

        assertNotNull(row(homes, R.id.family_group_list, "一号家"));
    }

    @Test
    public void homeMadeInTheHomesScreenIsInTheMenuOnComingBack() throws Exception {
        account("owner3@example.cn");
        home("三号家");
        org.robolectric.android.controller.ActivityController<ActivityMain> screen = mainScreen();
        ActivityMain main = screen.get();
        ActivityHomes homes = homes(devicesTab(main, "三号家"), "三号家");
        screen.pause().stop();
        right(homes);
        ActivityCreateHome create = next(homes);
        type(create, R.id.edit_home_name, "四号家");
        click(create, R.id.btn_create_home);
        finished(create);
        homes.finish();

        screen.restart().resume(); // back on the main screen: its home menu lists both homes, each row working
        inTab(main, FragmentDevices.class, R.id.top_bar_title).performClick();
        until(() -> java.util.Arrays.asList("三号家", "四号家").equals(menuRows()));
        menu(1);
        until(() -> "四号家".equals(title(main)));
    }

    @Test
    public void inviteMemberWhoAcceptsInMessagesThenRemoveHim() throws Exception {
        account("member2@example.cn");
        home("小家");
        account("owner2@example.cn");
        home("大家庭");
        ActivityMain ownerMain = main();
        ActivityHomes homes = homes(devicesTab(ownerMain, "大家庭"), "大家庭");
        until(() -> row(homes, R.id.family_group_list, "大家庭") != null);
        row(homes, R.id.family_group_list, "大家庭").performClick();
        ActivityHomeInfo info = next(homes);
        String homeId = info.getIntent().getStringExtra("homeid");

        // footer: invite a new member (after the explanation)
        ((android.widget.ListView) info.findViewById(R.id.family_info_list)).getAdapter();
        info.findViewById(R.id.family_info_item).performClick();
        confirm();
        ActivityInviteMemeber invite = next(info);
        type(invite, R.id.edit_user_name, "nobody");
        ((android.widget.EditText) invite.findViewById(R.id.edit_user_name)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        toast(s(R.string.please_input_right_account));
        type(invite, R.id.edit_user_name, "member2@example.cn");
        ((android.widget.EditText) invite.findViewById(R.id.edit_user_name)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        until(() -> row(invite, R.id.listview, "member2@example.cn") != null);
        android.widget.ListView found = (android.widget.ListView) invite.findViewById(R.id.listview);
        found.performItemClick(found.getChildAt(0), 0, 0);
        ActivityMemberDetail detail = next(invite);
        click(detail, R.id.invite_user);
        finished(detail);

        // the invitation reaches the member through JPush; he accepts it in his messages
        login("member2@example.cn", PASSWORD);
        String memberId = com.branoro.ai.b2b.utilitys.MainApplication.getUserId_2();
        String body = ";{\"loginAccount\":\"owner2@example.cn\",\"homegroupNumber\":\"1\",\"homegroupId\":\"" + homeId + "\",\"tips\":\"";
        com.branoro.ai.b2b.Run.push("homegroup/member/add/send;" + memberId + body + "owner2@example.cn 邀请您加入家庭 大家庭\"};" + System.currentTimeMillis());
        String stale = "owner2@example.cn 邀请您加入家庭 旧家"; // an invitation the cloud no longer holds
        com.branoro.ai.b2b.Run.push("homegroup/member/add/send;" + memberId + ";{\"loginAccount\":\"owner2@example.cn\",\"homegroupNumber\":\"9\",\"homegroupId\":\"999999\",\"tips\":\"" + stale + "\"};" + System.currentTimeMillis());
        ActivityMain main = main();
        clickInTab(main, com.branoro.ai.b2b.fragments.FragmentCenter.class, R.id.top_bar_right);
        ActivityMessageCenter messages = next(main);
        until(() -> rows(messages, R.id.listview).contains("owner2@example.cn 邀请您加入家庭 大家庭") && rows(messages, R.id.listview).contains(stale));
        // agreeing to it fails; shown again, its row is still open to answer
        final android.view.View yes = row(messages, R.id.listview, stale).findViewById(R.id.btn_yes);
        yes.performClick();
        until(() -> yes.isEnabled());
        ((android.widget.BaseAdapter) ((android.widget.ListView) messages.findViewById(R.id.listview)).getAdapter()).notifyDataSetChanged();
        assertTrue(row(messages, R.id.listview, stale).findViewById(R.id.btn_yes).isEnabled());
        row(messages, R.id.listview, "owner2@example.cn 邀请您加入家庭 大家庭").findViewById(R.id.btn_yes).performClick();
        // the buttons grey out at the tap; the answer is stored once the cloud has taken it
        until(() -> com.branoro.ai.b2b.datas.manager.PushManager.getAllItems().stream().anyMatch(p -> p.mAcceptType == 1));
        ActivityMain mine = devicesTab("小家");
        ActivityHomes joined = homes(mine, "小家", "大家庭");
        until(() -> row(joined, R.id.family_group_list, "大家庭") != null);
        java.util.List<String> listed = rows(joined, R.id.family_group_list);
        int header = listed.indexOf(s(R.string.listview_item_enter_family)); // 大家庭 under "joined homes", 小家 above
        assertTrue(listed.toString(), listed.indexOf("小家") < header && header < listed.indexOf("大家庭"));

        // the owner sees him among the members and removes him
        login("owner2@example.cn", PASSWORD);
        // its creation and its resume each load the members; an answer landing during the removal would put him back
        org.robolectric.android.controller.ActivityController<ActivityHomeInfo> screen =
                org.robolectric.Robolectric.buildActivity(ActivityHomeInfo.class, info.getIntent()).create();
        final int[] loads = {0};
        ((android.widget.ListView) screen.get().findViewById(R.id.family_info_list)).getAdapter()
                .registerDataSetObserver(new android.database.DataSetObserver() {
                    public void onChanged() {
                        loads[0]++;
                    }
                });
        final ActivityHomeInfo owner = info = screen.start().postCreate(null).resume().visible().get();
        until(() -> loads[0] == 2 && rows(owner, R.id.family_info_list).contains("member2@example.cn"));
        android.widget.ListView members = (android.widget.ListView) info.findViewById(R.id.family_info_list);
        members.getOnItemLongClickListener().onItemLongClick(members, members.getChildAt(0), 0, 0);
        confirm();
        toast(s(R.string.delete_success));
        until(() -> !rows(owner, R.id.family_info_list).contains("member2@example.cn")); // the screen reloads its list after the toast

        // the cloud tells the member, who shows 大家庭, through JPush: the home leaves his home count and his devices tab
        login("member2@example.cn", PASSWORD);
        // the owner's main screen is still open and takes the removal broadcast too; with the owner's homes it
        // would find none left and make the member a new one. It holds the member's homes, as the app's one
        // main screen does after a sign-in.
        reloadHomes(ownerMain, "小家");
        inTab(mine, FragmentDevices.class, R.id.top_bar_title).performClick();
        menu(1);
        until(() -> "大家庭".equals(title(mine)));
        com.branoro.ai.b2b.Run.push("homegroup/member/delete;" + memberId + body + "您已被移出家庭 大家庭\"};" + System.currentTimeMillis());
        until(() -> "1".equals(((android.widget.TextView) inTab(mine, com.branoro.ai.b2b.fragments.FragmentCenter.class, R.id.tv_homes)).getText().toString())
                && "小家".equals(title(mine)));
        inTab(mine, FragmentDevices.class, R.id.top_bar_title).performClick();
        assertEquals(java.util.Collections.singletonList("小家"), menuRows());
    }
}
