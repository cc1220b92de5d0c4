/*
 * Turns bracketed face codes in text into inline images. initFace fills the shared static map from
 * code to drawable and the ordered list of codes. replaceFaceInText then scans a string for codes
 * found in that map. Nothing happens until initFace has run, and each further initFace call
 * appends the codes to the list again.
 */
package com.ixtevel.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;

import com.car.wifi.R;
import com.ixtevel.view.MyImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Face {

	public static Map<String, Integer> faceMap = new HashMap<String , Integer>();
	public static List<String > faceList = new ArrayList<String>();

	/**
	 * Returns a span wrapper over the same text. Only the matched characters get an image span,
	 * and codes missing from faceMap stay as plain text.
	 */
	public static SpannableString replaceFaceInText(Context context, String str) {
		SpannableString spannableString =new SpannableString(str);
		// Matches "[" followed by 1 to 5 non-"[" characters and the first "]". In "hi [酷]!" group
		// 1 is 酷, and the span covers all three characters including the brackets.
		Pattern pattern = Pattern.compile("\\[([^\\[]{1,5}?)\\]");
		Matcher matcher = pattern.matcher(str);
		while (matcher.find()){
			int start = matcher.start();
			int end = matcher.end();
			String facePreg = matcher.group(1);
			if(faceMap.containsKey(facePreg)){
				Drawable drawable = context.getResources().getDrawable(faceMap.get(facePreg));
				// Every image is sized to 25 units scaled by ScreenInfo.density, whatever the
				// drawable's own size.
				drawable.setBounds(0,0, (int)(25 * ScreenInfo.density), (int)(25 * ScreenInfo.density));
				MyImageSpan span = new MyImageSpan(drawable, MyImageSpan.ALIGN_CENTER);
				spannableString.setSpan(span,start , end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} return spannableString;
	}

	public static void initFace(){
		faceMap.put("惊讶", R.drawable.h001);
		faceMap.put("撇嘴", R.drawable.h002);
		faceMap.put("喜欢", R.drawable.h003);
		faceMap.put("发呆", R.drawable.h004);
		faceMap.put("得瑟", R.drawable.h005);
		faceMap.put("流泪", R.drawable.h006);
		faceMap.put("害羞", R.drawable.h007);
		faceMap.put("闭嘴", R.drawable.h008);
		faceMap.put("睡觉", R.drawable.h009);
		faceMap.put("大哭", R.drawable.h010);
		faceMap.put("尴尬", R.drawable.h011);
		faceMap.put("发怒", R.drawable.h012);
		faceMap.put("调皮", R.drawable.h013);
		faceMap.put("哈哈", R.drawable.h014);
		// Two codes share the h014 drawable.
		faceMap.put("嘻嘻", R.drawable.h014);
		faceMap.put("微笑", R.drawable.h015);
		faceMap.put("难过", R.drawable.h016);
		faceMap.put("酷", R.drawable.h017);
		faceMap.put("抓狂", R.drawable.h019);
		faceMap.put("吐", R.drawable.h020);
		faceMap.put("偷笑", R.drawable.h021);
		faceMap.put("可爱", R.drawable.h022);
		faceMap.put("白眼", R.drawable.h023);
		faceMap.put("舔嘴唇", R.drawable.h024);
		faceMap.put("困", R.drawable.h025);
		faceMap.put("恐惧", R.drawable.h026);
		faceMap.put("流汗", R.drawable.h027);
		faceMap.put("呵呵", R.drawable.h028);
		faceMap.put("加油", R.drawable.h029);

		// The list keeps display order, while the map is unordered. Keys added here must also be
		// put in faceMap for replacement to work.
		faceList.add("惊讶");
		faceList.add("撇嘴");
		faceList.add("喜欢");
		faceList.add("发呆");
		faceList.add("得瑟");
		faceList.add("流泪");
		faceList.add("害羞");
		faceList.add("闭嘴");
		faceList.add("睡觉");
		faceList.add("大哭");
		faceList.add("尴尬");
		faceList.add("发怒");
		faceList.add("调皮");
		faceList.add("哈哈");
		faceList.add("嘻嘻");
		faceList.add("微笑");
		faceList.add("难过");
		faceList.add("酷");
		faceList.add("抓狂");
		faceList.add("吐");
		faceList.add("偷笑");
		faceList.add("可爱");
		faceList.add("白眼");
		faceList.add("舔嘴唇");
		faceList.add("困");
		faceList.add("恐惧");
		faceList.add("流汗");
		faceList.add("呵呵");
		faceList.add("加油");
	}
}
