/*
 * Lets the user pick family members to share a video with, then opens a confirm dialog carrying
 * the chosen user ids. initData reads the video details from the arguments, and initViews shows a
 * loading view while getFamilyData fetches the family list. The response fills members and
 * tempMembers with Selection rows that carry pinyin, and binds them through MySelectAdapter.
 * Tapping a row flips its flag, updates names and rewrites the input box as "  name;" tokens.
 * Typing filters the rows by the last token's pinyin or nickname, while a delete key press
 * reparses the box through stringFilter and setSelectNamees. The right title button joins the
 * selected ids with "|", or sends "0" when none are selected.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.widget.GifView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ShareFragment extends BaseToolBarFragment {
    String TAG = "MemberShareFragment";
    ListView mListView;
    EditText editText;
    GifView loadingView;
    ImageView noDataView;
    /**
     * members holds every fetched row and owns the selection flags; tempMembers holds the rows
     * currently matching the search. The same Selection objects sit in both lists, so flipping one
     * in tempMembers also flips it in members.
     */
    List<Selection> members   = new ArrayList<Selection>();
    List<Selection> tempMembers = new ArrayList<Selection>();
    MySelectAdapter mSelectAdapter;
    /**
     * Nicknames in the order they were tapped; setHorizontalNames renders them into the input box.
     */
    List<String> names = new ArrayList<String>();
    /**
     * Set by the key listener when the latest key was a delete press, read by afterTextChanged,
     * and reset by it at the end of every call.
     */
    boolean isDel = false;
    boolean isClick = false;
    String videoId, select_text,unselect_text,select_color,unselect_color;
    private String videoName = "";
    private String posterDir = "";
    private String imageUrl = "";
    private String desc = "";
    /**
     * initData replaces this with the "video_type" argument, which Bundle.getInt reads as 0 when
     * the key is absent.
     */
    int type = 2;
    /**
     * initData reads the keys videoid, video_type, videoname, posterdir, url and desc from this
     * bundle.
     */
    public static ShareFragment create(Bundle b){
        ShareFragment frag = new ShareFragment();
        frag.setArguments(b);
        return frag;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_member_share;
    }

    @Override
    protected void initData() {
        super.initData();
        select_text = getResources().getString(R.string.icon_selected);
        unselect_text = getResources().getString(R.string.icon_unselected);
        select_color = "#44C11A";
        unselect_color = "#C7C7C7";
        videoId = getArguments().getString("videoid");
        type = getArguments().getInt("video_type");
        // Null or empty values collapse to "", so videoName, posterDir, imageUrl and desc reach
        // ShareMemberFragment as non-null strings; videoId is passed through unchanged.
        videoName = TextUtils.isEmpty(getArguments().getString("videoname"))?"":getArguments().getString("videoname");
        posterDir = TextUtils.isEmpty(getArguments().getString("posterdir"))?"":getArguments().getString("posterdir");
        imageUrl = TextUtils.isEmpty(getArguments().getString("url"))?"":getArguments().getString("url");
        desc = TextUtils.isEmpty(getArguments().getString("desc"))?"":getArguments().getString("desc");
        LogUtils.d("---------share:" + videoId + " "
                + videoName + " " + posterDir + " " + imageUrl + " " + desc+" "+type);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        mTitleBackText.setText("取消");
        setTitleText("家庭成员");
        setTitleRightText("确定");
        // Only the loading view starts visible; the response handler in getFamilyData later shows
        // either the list or the no-data image.
        loadingView = (GifView)rootView.findViewById(R.id.loadingview);
        loadingView.setVisibility(View.VISIBLE);
        noDataView = (ImageView)rootView.findViewById(R.id.nodata);
        noDataView.setVisibility(View.GONE);
        mListView = (ListView)rootView.findViewById(R.id.member_list);
        mListView.setVisibility(View.GONE);
        editText = (EditText)rootView.findViewById(R.id.name_input);
        mListView.setDivider(getResources().getDrawable(R.drawable.list_share_divider));
        mListView.setDividerHeight(1);
        // Runs after the views are bound because the response handler touches them.
        getFamilyData();
    }

    @Override
    protected void initToolEvent() {
        super.initToolEvent();
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: if the rows with ids 7 and 9 are selected, the loop builds "7|9|" and
                // the trim below leaves "7|9"; with nothing selected the value becomes "0".
                String user_id="";
                for (int i=0;i<members.size();i++){
                    if (members.get(i).isIs_select()){
                        user_id += members.get(i).getUser_id() + "|";
                    }
                }
                if(!user_id.equals(""))
                    user_id = user_id.substring(0,user_id.lastIndexOf("|"));
                else
                    user_id="0";
                ShareMemberFragment dialog = ShareMemberFragment.create(videoName,videoId,imageUrl,posterDir,desc,type,user_id);
                dialog.show(getFragmentManager(), "share");
            }
        });
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText inside this callback re-enters the watcher, so the flag handling below
                // has to survive nested calls.
                String str = editText.getText().toString();
                // After a delete, only whole "  name;" tokens are kept; for example, deleting the
                // last ';' of "  Ann;  Bo;" leaves "  Ann;  Bo", which filters to "  Ann;". The
                // box is reset and Bo is deselected.
                if (isDel) {
                    String newStr = stringFilter(str);
                    if (!str.equals(newStr)){
                        editText.setText(newStr);
                        editText.setSelection(newStr.length());
                        setSelectNamees(newStr);
                        // The nested watcher call made by setText clears isDel at its end, so it
                        // is raised again here; that sends this outer call to the branch that
                        // lists all members.
                        isDel = true;
                    }
                }
                // A non-delete edit with text filters by the token after the last ';'.
                if (str.length() != 0 && !isDel) {
                    String newInput;
                    // Example: "  Ann;  zh" gives ";  zh", which becomes "zh" once spaces and ';'
                    // are stripped. Text ending in ';' yields an empty token, so the list is left
                    // as it was.
                    if (str.contains(";")) {
                        newInput = str.substring(str.lastIndexOf(";"), str.length());
                    }else {
                        newInput = str;
                    }
                    newInput = newInput.replaceAll(" ", "").replace(";", "");
                    if (!newInput.equals("")) {
                        tempMembers.clear();
                        for (Selection mem : members){
                            // contains is case-sensitive, and the pinyin is stored in lowercase,
                            // so uppercase Latin input matches only nicknames.
                            if (mem.getPinyin().contains(newInput) || mem.getNick_name().contains(newInput)){
                                tempMembers.add(mem);
                            }
                        }
                        if (tempMembers!= null && tempMembers.size()>0){
                            // A fresh adapter is built over tempMembers on each filtering
                            // keystroke.
                            mSelectAdapter = new MySelectAdapter(getActivity(),R.layout.list_item_share_member,tempMembers);
                            mListView.setAdapter(mSelectAdapter);
                            mListView.setVisibility(View.VISIBLE);
                        }else {
                            mListView.setVisibility(View.GONE);
                        }
                        editText.requestFocus(str.length());
                    }
                } else {
                    // Empty text or a delete shows every member again; the selection flags are
                    // kept because the rows are shared.
                    if (members != null && members.size()>0){
                        mSelectAdapter = new MySelectAdapter(getActivity(),R.layout.list_item_share_member,members);
                        mListView.setAdapter(mSelectAdapter);
                        mListView.setVisibility(View.VISIBLE);
                    }
                }
                isDel = false;
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String str = editText.getText().toString();
                // Records only whether this event is a delete key-down; returning false lets the
                // EditText still handle the key.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    isDel = true;
                } else {
                    isDel = false;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The confirm button is enabled only when Config.islogin is positive; otherwise it is
        // greyed out and ignores clicks.
        if(Config.islogin > 0){
            mTitleRight.setClickable(true);
            mTitleRight.setTextColor(getResources().getColor(R.color.white));
        }
        else {
            mTitleRight.setClickable(false);
            mTitleRight.setTextColor(getResources().getColor(R.color.gray_textcolor));
        }
    }



    public void getFamilyData() {
        APIManager.getInstance().getFamilyData(1, 20,new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {

                // A null body, an unparseable body and an empty user list all end in the no-data
                // image.
                if(content != null) {
                    Gson gson = new Gson();
                    UserListObject object = null;
                    try {
                        // A parse failure leaves object null, which is handled just below.
                        object = gson.fromJson(content,UserListObject.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if (object == null) {
                        noDataView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                        return;
                    }
                    List<UserListObject.UserListItem> userList = object.getUser_list();
                    // A missing user list returns early, so the loading view stays visible.
                    if(userList == null ) {
                        return;
                    }
                    // Both lists are cleared first so that a repeated fetch does not duplicate
                    // rows.
                    members.clear();
                    tempMembers.clear();
                    for (int i=0;i<userList.size();i++){
                        members.add(new Selection(userList.get(i).getNick_name(), userList.get(i).getUser_id()));
                        // This adds the same instance that was just added to members, which is
                        // what lets selection flags agree across the two lists.
                        tempMembers.add(members.get(i));
                    }
                    if (members != null && members.size()>0){
                        mSelectAdapter = new MySelectAdapter(getActivity(),R.layout.list_item_share_member,tempMembers);
                        mListView.setAdapter(mSelectAdapter);
                        mListView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.GONE);
                    }else {
                        noDataView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                    }

                }else {
                    noDataView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Example: names [Ann, Bo] gives "  Ann;  Bo;", with two spaces before each name, which is the
     * shape stringFilter keeps. setText fires the text watcher, and the cursor is then moved to
     * the end.
     */
    public void setHorizontalNames() {
        if (names!= null){
            String text = "";
            for (String s:names) {
                text = text+"  "+s+";";
            }
            editText.setText(text);
            editText.setSelection(text.length());
        }
    }

    /**
     * Example: "  Ann;  Bo;" loses its spaces, giving "Ann;Bo;", and split drops the trailing
     * empty piece, giving [Ann, Bo]. All flags are cleared, then each member whose nickname equals
     * a token exactly is reselected, and names is rebuilt from the tokens.
     */
    public void setSelectNamees(String s) {
        String[] arr;
        if (s.length() != 0){
            arr = s.replaceAll(" ","").split(";");
            names.clear();
            for (int j=0;j<members.size();j++){
                members.get(j).setIs_select(false);
            }
            for (String temp : arr) {
                names.add(temp);
                for (Selection mem : members){
                    if (mem.getNick_name().equals(temp)){
                        mem.setIs_select(true);
                    }
                }
            }
        }else {
            names.clear();
            for (int j=0;j<members.size();j++){
                members.get(j).setIs_select(false);
            }
        }

    }

    /**
     * Concatenates every match of two whitespace characters, then one or more ASCII letters,
     * digits, underscores or CJK ideographs in U+4E00 to U+9FA5, then ';'. Anything between
     * matches, including a trailing partial token, is dropped, and input with no match returns "".
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "((\\s\\s)[a-zA-Z0-9_\u4E00-\u9FA5]+;)";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        String s = "";
        while (m.find()) {
            String temp = m.group();
            s = s+temp;
        }
        return s;
    }

    /**
     * Returns "" when the pinyin format is rejected, so a Selection always gets a non-null pinyin.
     */
    public String getPinYin(String chineseName) {
        try {
            return getUpEname(chineseName);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
            Log.d(TAG, "抱歉，转换拼音失败， name="+chineseName);
            return "";
        }
    }

    /**
     * Lowercase pinyin without tone marks, with ü written as v and no separator between syllables.
     */
    public String getEname(String name)
            throws BadHanyuPinyinOutputFormatCombination {
        HanyuPinyinOutputFormat pyFormat = new HanyuPinyinOutputFormat();
        pyFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        pyFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        pyFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        return PinyinHelper.toHanyuPinyinString(name, pyFormat, "");
    }
    /**
     * Converts one character at a time and capitalises each piece, but the final toLowerCase
     * undoes that, so the result is the lowercase concatenation. An empty name gives "".
     */
    public String getUpEname(String name)
            throws BadHanyuPinyinOutputFormatCombination {
        char[] strs = name.toCharArray();
        String newname = "";
        for (int i = 0; i < strs.length; i++) {
            newname += toUpCase(toUpCase(getEname(strs[i]+"")));
        }
        return newname.toLowerCase();
    }

    /**
     * Expects a non-empty string, because substring(0, 1) needs at least one character.
     */
    private String toUpCase(String str) {
        StringBuffer newstr = new StringBuffer();
        newstr.append(str.substring(0, 1).toUpperCase());
        newstr.append(str.substring(1, str.length()));
        return newstr.toString();
    }

    /**
     * One member row; the pinyin is computed once in the constructor and used as the search key.
     */
    class Selection{
        private boolean is_select;
        private String nick_name;
        private String pinyin;
        private String user_id;

        public Selection(String name,String userId){
            this.is_select = false;
            this.nick_name = name;
            this.pinyin = getPinYin(nick_name);
            this.user_id = userId;
        }

        public boolean isIs_select() {
            return is_select;
        }

        public void setIs_select(boolean is_select) {
            this.is_select = is_select;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getPinyin() {
            return pinyin;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        @Override
        public String toString() {
            return "is_select:"+is_select+"  name:"+nick_name;
        }
    }


    /**
     * temp is the list the adapter was built over, either members or tempMembers, so position
     * indexes that list.
     */
    public class MySelectAdapter extends ArrayAdapter<Selection>{

        int resourceId;
        List<Selection> temp = new ArrayList<Selection>();

        public MySelectAdapter(Context context, int resource, List<Selection> objects) {
            super(context, resource, objects);
            resourceId = resource;
            temp = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Selection selection = temp.get(position);
            View view;
            ViewHolder holder;
            // Inflated rows keep their TextViews in a ViewHolder tag so that recycled rows skip
            // findViewById.
            if(convertView == null){
                view = LayoutInflater.from(getContext()).inflate(resourceId,null);
                holder = new ViewHolder();
                holder.select = (TextView)view.findViewById(R.id.select);
                holder.name = (TextView)view.findViewById(R.id.name);
                view.setTag(holder);
            }
            else {
                view = convertView;
                holder = (ViewHolder)view.getTag();
            }
            // Selection does not override equals, so indexOf finds this same instance in members,
            // and its flag matches selection's own.
            final boolean isSelect = members.get(members.indexOf(selection)).is_select;
            if (isSelect){
                holder.select.setText(select_text);
                holder.select.setTextColor(Color.parseColor(select_color));
                Icon.applyTypeface(holder.select);
            }else {
                holder.select.setTextColor(Color.parseColor(unselect_color));
                holder.select.setText(unselect_text);
                Icon.applyTypeface(holder.select);
            }
            holder.name.setText(selection.getNick_name());

            // The listener is replaced on every bind, so it always captures the Selection now
            // shown in the row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    if (selection.isIs_select()){
                        holder.select.setText(unselect_text);
                        holder.select.setTextColor(Color.parseColor(unselect_color));
                        Icon.applyTypeface(holder.select);
                        temp.get(position).setIs_select(false);
                        // Removes the first entry equal to this nickname.
                        names.remove(temp.get(position).getNick_name());
                        // Rewriting the box fires the text watcher; the new text ends in ';', so
                        // the filter leaves the list unchanged.
                        setHorizontalNames();
                    }else {
                        holder.select.setText(select_text);
                        holder.select.setTextColor(Color.parseColor(select_color));
                        Icon.applyTypeface(holder.select);
                        temp.get(position).setIs_select(true);
                        names.add(temp.get(position).getNick_name());
                        setHorizontalNames();
                    }
                }
            });

            return view;
        }

    }

    class ViewHolder{
        TextView select;
        TextView name;
    }

    public class MyNameAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Sized by the shared names list.
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }


}
