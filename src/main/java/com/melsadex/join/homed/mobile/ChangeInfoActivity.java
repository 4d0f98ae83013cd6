/*
 * Host activity that shows one account, settings, media or payment fragment in a single container.
 * The caller passes an int "type" extra and an optional "data" bundle; onCreate reads both and
 * hands the type to switchFragment, which builds the fragment, filling it from the bundle where
 * needed, and replaces the container's content. The Back key clears the feedback draft when the
 * feedback fragment is showing.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.mobile.account.ChangeNickFragment;
import com.melsadex.join.homed.mobile.account.ChangePwdFragment;
import com.melsadex.join.homed.mobile.account.CommentListFragment;
import com.melsadex.join.homed.mobile.account.EnterCodeFragment;
import com.melsadex.join.homed.mobile.account.FragmentFindPWD1;
import com.melsadex.join.homed.mobile.account.MultiScreenHelpFragment;
import com.melsadex.join.homed.mobile.account.PhoneBindFragment;
import com.melsadex.join.homed.mobile.account.PhoneBindFragment2;
import com.melsadex.join.homed.mobile.account.ThemeSetFragment;
import com.melsadex.join.homed.mobile.media.ChannelSetFragment;
import com.melsadex.join.homed.mobile.media.FullScreenUseFragment;
import com.melsadex.join.homed.mobile.parent.AddMemberFragment;
import com.melsadex.join.homed.mobile.pay.MembershipFeeFragment;
import com.melsadex.join.homed.mobile.pay.MyPackageFragemnt;
import com.melsadex.join.homed.mobile.setting.AboutFragment;
import com.melsadex.join.homed.mobile.setting.FeedBackFragment;
import com.melsadex.join.homed.mobile.setting.HelpUseFragment;
import com.melsadex.join.homed.mobile.setting.ServiceAgreeFragment;

public class ChangeInfoActivity extends BaseActivity
{
	public static String TAG = ChangeInfoActivity.class.getSimpleName();
	/**
	 * Values of the "type" extra; the numbering has gaps, such as 3, 10, 13 and 16 to 18, and a
	 * value with no constant matches no case.
	 */
	public static final int CHANGE_NICK = 0, PHONE_BIND = 1, CHANGE_PWD = 2, CHANNEL_SET = 4, ADD_MEMBER = 5, SERVICEAGREE = 6, FEEDBACK = 7, HELPUSE = 8, ABOUT = 9, THEME = 11, COMMENTLIST = 12,
			MULTIHELP = 14, EnterCode = 15, MY_PACKAGE = 19, FULLSCREEN_GES = 20, FIND_PWD = 21,PHONE_BIND2=22,MEMBER_SHIP_FEE = 23;
	private int type;
	/**
	 * Null when no "data" extra was sent; callers must supply it for every type whose case reads
	 * from it.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.activity_changeinfo);
		// A missing type extra becomes 0, which is CHANGE_NICK, and that case reads from the
		// bundle.
		type = getIntent().getIntExtra("type", 0);
		bundle = getIntent().getBundleExtra("data");
		switchFragment(type);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Each case replaces the container's current fragment without adding a back-stack entry, so a
	 * later call discards the previous fragment; a type that matches no case leaves the container
	 * as it was.
	 */
	public void switchFragment(int type)
	{
		switch (type)
		{
			case FIND_PWD:
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new FragmentFindPWD1()).commit();
				break;
			case CHANGE_NICK:
				// getBoolean gives false when the key is absent, and getString gives null.
				boolean member = bundle.getBoolean("member");
				String userid = bundle.getString("userid");
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, ChangeNickFragment.createFragment(member,userid)).commit();
				break;
			case CHANGE_PWD:
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, ChangePwdFragment.createFragment(this)).commit();
				break;
			case CHANNEL_SET:
				// The serialized object must be a ChannelListItem, or the cast throws
				// ClassCastException.
				ChannelListObject.ChannelListItem item = (ChannelListObject.ChannelListItem) bundle.getSerializable("data");
				Boolean member2 = bundle.getBoolean("member");//是否成员
				String userid2 = bundle.getString("userid");//账号名，修改成员有用
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo,ChannelSetFragment.createFragment(item,member2,userid2)).commit(); 
				break;
			case ADD_MEMBER:
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new AddMemberFragment()).commit();
				break;
			case SERVICEAGREE:
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new ServiceAgreeFragment()).commit();
				break;
			case FEEDBACK:
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new FeedBackFragment()).commit();
				break;
			case HELPUSE:
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new HelpUseFragment()).commit();
				break;
			case ABOUT:
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new AboutFragment()).commit();
				break;
			case THEME:
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new ThemeSetFragment()).commit();
				break;
			case PHONE_BIND:
				boolean bind = bundle.getBoolean("bind");
				String number = bundle.getString("number");
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, PhoneBindFragment.createFragment(bind, number)).commit();
				break;
			case PHONE_BIND2:
				String username = bundle.getString("username");
				String password = bundle.getString("password");
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, PhoneBindFragment2.createFragment(username, password)).commit();
				break;
			case COMMENTLIST:
				String id = bundle.getString("id");
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo,CommentListFragment.createFragment(id)).commit();
				break;
			case MULTIHELP:
				String name = bundle.getString("name");
				// Defaults to true when "showSearch" is absent, so the header shows unless the
				// caller sends false.
				boolean showMultihelpTopHeader = bundle.getBoolean("showSearch", true);
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, MultiScreenHelpFragment.createFragment(name, showMultihelpTopHeader)).commit();
				break;
			case EnterCode:
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new EnterCodeFragment()).commit();
				break;
			
			case MY_PACKAGE:
				// getInt returns 0 when "package_type" is absent.
				int package_type = bundle.getInt("package_type");

				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, MyPackageFragemnt.createFragment(package_type)).commit();
				break;
			
			case FULLSCREEN_GES:
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new FullScreenUseFragment()).commit();
				break;
			case MEMBER_SHIP_FEE:
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, MembershipFeeFragment.newInstance()).commit();
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Looks up whatever fragment currently fills the container to decide the Back
				// handling.
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_changeinfo);
				// Only the feedback fragment triggers the draft cleanup below; every other
				// fragment goes straight to the default key handling.
				if (f instanceof FeedBackFragment)
				{
					FeedBackFragment.content = "";//关闭意见反馈的时候，把内容置空  
					dbHelper.getInstance(this).clear("table_image");//清除反馈草稿中的图片地址
					super.onKeyDown(keyCode, event);
					return super.onKeyDown(keyCode, event);
				}
				else
				{
					return super.onKeyDown(keyCode, event);
				}
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

}
