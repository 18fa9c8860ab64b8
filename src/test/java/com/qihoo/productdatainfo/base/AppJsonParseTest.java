/*
 * Checks how server JSON is parsed into app records, app lists, recommendation cards of several
 * types, topic cards, and their tag, play, event and reserve items. The JSON is written with
 * single-quoted strings, which org.json accepts, and app records mostly come from app and apps.
 * install registers packages with the shadow package manager, so the card parsers see them as
 * installed and leave them out.
 */
package com.qihoo.productdatainfo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Color;

import com.qihoo.data.ApkListParser;
import com.qihoo.utils.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Apps, app lists and the recommendation cards built from them. */
@RunWith(RobolectricTestRunner.class)
public class AppJsonParseTest {

    @Before
    public void setUp() {
        // Clears AppContext's static context, so no context cached by an earlier test is reused.
        ReflectionHelpers.setStaticField(AppContext.class, "context", null);
    }

    /**
     * A minimal app record, with id 42, version 12 and a download url, which is enough for parse
     * to accept it; its id becomes pkg_12.
     */
    static String app(String pkg) {
        return "{'id':'42','name':'N " + pkg + "','package_name':'" + pkg + "','version_code':'12',"
                + "'download_url':'http://apps.cdn.example/" + pkg + "_12.apk'}";
    }

    static String apps(String... pkgs) {
        StringBuilder sb = new StringBuilder("[");
        for (String p : pkgs) {
            // A comma goes before every element but the first; until then the builder holds only
            // "[".
            sb.append(sb.length() > 1 ? "," : "").append(app(p));
        }
        return sb.append("]").toString();
    }

    /**
     * Marks pkg as installed so that card parsing skips it.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static RecommendCardInfo card(String json) throws Exception {
        RecommendCardInfo card = new RecommendCardInfo();
        // Every card built here must report a successful parse.
        assertTrue(card.parse(new JSONObject(json)));
        return card;
    }

    @Test
    public void appAndAppListParse() throws Exception {
        ApkResInfo apk = new ApkResInfo();
        assertTrue(apk.parse(new JSONObject("{'id':'42','name':'Foo','package_name':'com.foo',"
                + "'download_url':'http://apps.cdn.example/com.foo_12.apk','version_code':'12',"
                + "'version_name':'1.2','size':2048,'md5':'m5','logo_url':'http://l/1.png',"
                + "'logo_url_160':'http://l/160.png','signature_md5':'s5','box_label':'hot',"
                + "'single_word':'nice','apk_type':2,'apk_type2':3,'need_apk_data':1,"
                + "'install_safety':1,'no_gift':1,'micro_type':4,'micro_url':'http://m',"
                + "'privilege_gift':1,'download_count':77}")));
        // getID joins package name and version code, while serverId keeps the JSON id.
        assertEquals("com.foo_12", apk.getID());
        assertEquals("42", apk.serverId);
        assertEquals("Foo", apk.resName);
        assertEquals(2048L, apk.resSize);
        assertEquals("m5", apk.resMd5);
        assertEquals("http://l/160.png", apk.logoUrl_160);
        assertEquals("s5", apk.apkSignatureMd5);
        assertEquals("hot", apk.boxLable);
        assertEquals("nice", apk.singeWord);
        assertEquals("1.2", apk.versionName);
        assertEquals(2, apk.apkType);
        assertEquals(3, apk.apkType2);
        assertEquals(1, apk.needApkData);
        assertEquals(1, apk.nInstallSafetyFlag);
        assertEquals(1, apk.no_gift);
        assertEquals(4, apk.microType);
        assertEquals("http://m", apk.microUrl);
        assertEquals(77L, apk.downloadCount);
        assertTrue(apk.hasPrivilege());
        // deserializeData gives back JSON that holds the parsed name.
        assertEquals("Foo", apk.deserializeData().optString("name"));

        // Absent keys keep the record's defaults; no package or no url means "not an app".
        ApkResInfo bare = new ApkResInfo();
        // A package with no url is rejected, and the fields keep their defaults: apkType 1, and
        // needApkData and nInstallSafetyFlag at -1. Null input is rejected too.
        assertFalse(bare.parse(new JSONObject("{'package_name':'com.bare'}")));
        assertEquals(1, bare.apkType);
        assertEquals(-1, bare.needApkData);
        assertEquals(-1, bare.nInstallSafetyFlag);
        assertFalse(bare.hasPrivilege());
        assertFalse(bare.parse(null));

        List<ApkResInfo> list = new ArrayList<ApkResInfo>();
        // The number 7 and the entry with no url are skipped, leaving com.a then com.b; a null
        // array adds nothing.
        ApkListParser.parseApps(new JSONArray("[" + app("com.a") + ",7,{'package_name':'com.nourl'},"
                + app("com.b") + "]"), list);
        assertEquals(2, list.size());
        assertEquals("com.b", list.get(1).resPackageName);
        ApkListParser.parseApps(null, list);
        assertEquals(2, list.size());
    }

    @Test
    public void cardsOfType27And26KeepTheirAppsAndJudgeValidity() throws Exception {
        // Type 27 keeps its apps in cardApps and leaves apps null. Two apps make it valid, while
        // four or none do not; titleColor defaults to white and moreTitle to 更多.
        RecommendCardInfo c27 = card("{'card_type':'27','name':'n','apps':" + apps("com.a", "com.b") + "}");
        assertEquals(2, c27.cardApps.size());
        assertNull(c27.apps);
        assertTrue(c27.valid);
        assertEquals(Color.WHITE, c27.titleColor);
        assertEquals("更多", c27.moreTitle);
        assertFalse(card("{'card_type':'27','apps':" + apps("a.a", "a.b", "a.c", "a.d") + "}").valid);
        assertFalse(card("{'card_type':'27'}").valid);

        install("com.inst");
        // Type 26 drops the installed com.inst and com.qihoo.appstore, keeping only com.x; a card
        // with nothing left is invalid.
        RecommendCardInfo c26 = card("{'card_type':'26','apps':" + apps("com.inst", "com.qihoo.appstore", "com.x") + "}");
        assertEquals(1, c26.apps.size());
        assertEquals("com.x", c26.apps.get(0).resPackageName);
        assertTrue(c26.valid);
        assertFalse(card("{'card_type':'26','apps':" + apps("com.inst") + "}").valid);
    }

    @Test
    public void card18SharesFourPlacesBetweenReservesAndApps() throws Exception {
        install("com.inst");
        // The is_reserve 1 reserve, r1, comes first. The installed com.inst is dropped, com.a and
        // com.b fill apps and com.c goes to overflowApps; one reserve with a single app is not
        // valid.
        RecommendCardInfo c18 = card("{'card_type':'18','reserves':[{'name':'r0','is_reserve':0},"
                + "{'name':'r1','is_reserve':1}],'apps':" + apps("com.a", "com.inst", "com.b", "com.c") + "}");
        assertEquals("r1", c18.reserves.get(0).name);
        assertEquals(2, c18.apps.size());
        assertEquals("com.b", c18.apps.get(1).resPackageName);
        assertEquals(1, c18.overflowApps.size());
        assertTrue(c18.valid);

        assertFalse(card("{'card_type':'18','reserves':[{'name':'r'}],'apps':" + apps("com.a") + "}").valid);
    }

    @Test
    public void card25ReadsItsEventItemsIntoTwoLists() throws Exception {
        // The summry key is read into summary, and tip_color "#ff0000" becomes Color.RED.
        String item = "{'title':'t','summry':'s','tip_color':'#ff0000','show_tip':1,'act_url':'u'}";
        // These three groups yield two items in each list. The item without tip_color gets
        // Color.BLACK, a type 25 card keeps no name, and a card with no event_items has an empty
        // first list.
        RecommendCardInfo c25 = card("{'card_type':'25','name':'ignored','event_items':[[" + item + "," + item
                + "," + item + "],[{'title':'d'}],[" + item + "]]}");
        assertEquals(2, c25.firstEventItems.size());
        assertEquals(2, c25.secondEventItems.size());
        EventItemInfo first = c25.firstEventItems.get(0);
        assertEquals("s", first.summary);
        assertEquals(Color.RED, first.tipColor);
        assertEquals(1, first.showTip);
        assertEquals(Color.BLACK, c25.secondEventItems.get(0).tipColor);
        assertNull(c25.name);
        assertTrue(card("{'card_type':'25'}").firstEventItems.isEmpty());
    }

    @Test
    public void topicCardTagsPlayItemsAndReservesParse() throws Exception {
        TopicCardInfo topic = new TopicCardInfo();
        // bg_color's high, mid and low values go into bgColors in that order; with no bg_color it
        // stays null, and an empty apps array leaves apps null.
        topic.parse(new JSONObject("{'title':'T','bg_color':{'high':'h','mid':'m','low':'l'},'apps':" + apps("com.a") + "}"));
        assertEquals("l", topic.bgColors[2]);
        assertEquals("com.a", topic.apps.get(0).resPackageName);
        TopicCardInfo plain = new TopicCardInfo();
        plain.parse(new JSONObject("{'apps':[]}"));
        assertNull(plain.bgColors);
        assertNull(plain.apps);

        // A non-object entry in tagFourList keeps its slot as null, play items read playtid into
        // playId, and reserve_card fills reserveCard.
        RecommendCardInfo c = card("{'card_type':'3','tagFourList':[{'tag_name':'x','tag_url':'u'},1],"
                + "'data':[{'playtid':'9','title':'p','type':2}],'reserve_card':{'token':'k','reserve_num':'5'}}");
        assertEquals("x", c.tagList.get(0).tagName);
        assertNull(c.tagList.get(1));
        PlayItemInfo play = c.dataList.get(0);
        assertEquals("9", play.playId);
        assertEquals(2, play.type);
        assertEquals("k", c.reserveCard.token);
        assertEquals("5", c.reserveCard.reserveNum);
        // A null array gives a null list; parseReserveList stamps each reserve with the source
        // passed in.
        assertNull(TagInfo.parseTagList(null));
        assertNull(ReserveInfo.parseReserveList(null, "s"));
        assertEquals("src", ReserveInfo.parseReserveList(new JSONArray("[{}]"), "src").get(0).source);
    }
}
