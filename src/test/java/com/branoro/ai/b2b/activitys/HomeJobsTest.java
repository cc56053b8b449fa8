package com.branoro.ai.b2b.activitys;

import static com.branoro.ai.b2b.activitys.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.branoro.ai.b2b.R;

import org.junit.Test;

import stubs.cloud.CloudStub;

/** Homes and members through the real screens, from the devices tab's home menu, against the cloud stand-in. */
public class HomeJobsTest extends ScreenJobs {

    /**
     * The screen the devices tab's home menu opens (its row -1). The menu itself gets no rows:
     * FragmentDevices never fills its home list (mHomeList is read, never assigned).
     */
    private static ActivityHomes homes() throws Exception {
        main();
        return org.robolectric.Robolectric.buildActivity(ActivityHomes.class).setup().get();
    }

    @Test
    public void createOpenRenameDeleteHome() throws Exception {
        account("owner1@example.cn");
        ActivityHomes homes = homes();
        until(() -> homes.findViewById(android.R.id.empty).isShown()); // a new account has no home yet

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

        row(homes, R.id.family_group_list, "我的新家").performClick();
        ActivityHomeInfo info = next(homes);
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
        toast(s(R.string.tips_one_family_del)); // the only home stays

        right(homes);
        create = next(homes);
        type(create, R.id.edit_home_name, "二号家");
        click(create, R.id.btn_create_home);
        finished(create);
        later();
        homes.onActivityResult(10, Activity.RESULT_OK, null);
        until(() -> row(homes, R.id.family_group_list, "二号家") != null);
        assertNotNull(row(homes, R.id.family_group_list, "老家"));

        row(homes, R.id.family_group_list, "老家").performClick();
        info = next(homes);
        right(info);
        menu(1);
        confirm();
        finished(info);
        later();
        homes.onActivityResult(11, Activity.RESULT_OK, null);
        until(() -> row(homes, R.id.family_group_list, "老家") == null);
        assertNotNull(row(homes, R.id.family_group_list, "二号家"));
    }

    @Test
    public void inviteMemberWhoAcceptsInMessagesThenRemoveHim() throws Exception {
        register("member2@example.cn");
        account("owner2@example.cn");
        ActivityHomes homes = homes();
        right(homes);
        ActivityCreateHome create = next(homes);
        type(create, R.id.edit_home_name, "大家庭");
        click(create, R.id.btn_create_home);
        finished(create);
        later();
        homes.onActivityResult(10, Activity.RESULT_OK, null);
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

        // the invitation reaches the member as an SDK status push; he accepts it in his messages
        login("member2@example.cn", PASSWORD);
        java.util.Map<String, Object> push = new java.util.HashMap<>();
        push.put("homegroupId", homeId);
        push.put("loginAccount", "owner2@example.cn");
        push.put("tips", "owner2@example.cn 邀请您加入家庭 大家庭");
        push.put("pushMessage", "homegroup/member/add/send;0;{\"loginAccount\":\"owner2@example.cn\",\"homegroupNumber\":\"1\",\"homegroupId\":\"" + homeId + "\",\"tips\":\"owner2@example.cn 邀请您加入家庭 大家庭\"};" + System.currentTimeMillis());
        sdkStatus(6010, push);
        ActivityMain main = main();
        clickInTab(main, com.branoro.ai.b2b.fragments.FragmentCenter.class, R.id.top_bar_right);
        ActivityMessageCenter messages = next(main);
        until(() -> rows(messages, R.id.listview).contains("owner2@example.cn 邀请您加入家庭 大家庭"));
        row(messages, R.id.listview, "owner2@example.cn 邀请您加入家庭 大家庭").findViewById(R.id.btn_yes).performClick();
        // the buttons grey out at the tap; the answer is stored once the cloud has taken it
        until(() -> com.branoro.ai.b2b.datas.manager.PushManager.getAllItems().stream().anyMatch(p -> p.mAcceptType == 1));
        ActivityHomes joined = homes();
        until(() -> row(joined, R.id.family_group_list, "大家庭") != null);
        assertEquals(s(R.string.listview_item_enter_family), text(joined, R.id.title_1)); // under "joined homes"

        // the owner sees him among the members and removes him
        login("owner2@example.cn", PASSWORD);
        info = org.robolectric.Robolectric.buildActivity(ActivityHomeInfo.class, info.getIntent()).setup().get();
        final ActivityHomeInfo owner = info;
        until(() -> rows(owner, R.id.family_info_list).contains("member2@example.cn"));
        android.widget.ListView members = (android.widget.ListView) info.findViewById(R.id.family_info_list);
        members.getOnItemLongClickListener().onItemLongClick(members, members.getChildAt(0), 0, 0);
        confirm();
        toast(s(R.string.delete_success));
        until(() -> !rows(owner, R.id.family_info_list).contains("member2@example.cn")); // the screen reloads its list after the toast
    }
}
