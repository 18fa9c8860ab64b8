/*
 * Checks that the resource info classes fill their fields from JSON, and that the skin and ad
 * classes come back field for field after a write to and read from a Parcel. The parcelOf helper
 * is shared by both round trips. Ring, music, video and the network config are checked through
 * parse alone. Those cases include keys that are missing, renamed or hold values that do not
 * parse.
 */
package com.qihoo.productdatainfo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Skins, rings, music, videos, network configs and ads: JSON in, and Parcel round trips. */
@RunWith(RobolectricTestRunner.class)
public class ResourceJsonParseTest {

    /**
     * Writes the object into a fresh Parcel and rewinds to position zero. Without the rewind,
     * CREATOR would start reading after the written bytes and get nothing back.
     */
    private static Parcel parcelOf(android.os.Parcelable p) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void skinParsesAndRoundTripsThroughAParcel() throws Exception {
        SkinResInfo skin = new SkinResInfo();
        // A full skin record, with single quotes that JSONObject accepts, so parse should report
        // success.
        assertTrue(skin.parse(new JSONObject("{'id':7,'version_code':3,'cover':'c','title':'Blue',"
                + "'zip_url':'http://s/7.zip','zip_size':900,'zip_md5':'z5','desc':'d','preview':'p',"
                + "'theme':'720','author':'a','has_voice':1}")));
        // getID joins a package-style name built from id with the version code: id 7 and
        // version_code 3 give skin_select_data_7ver_3.
        assertEquals("skin_select_data_7ver_3", skin.getID());
        assertEquals("Blue", skin.resName);
        assertEquals(900L, skin.resSize);
        // A record with only an id makes parse return false, so other keys in the full record are
        // required.
        assertFalse(new SkinResInfo().parse(new JSONObject("{'id':1}")));

        // These fields do not come from the JSON; setting them checks that writeToParcel and
        // CREATOR carry them too.
        skin.flags = 5;
        skin.dBTableKeyId = "k";
        skin.marketName = "mk";
        skin.downloadCount = 11;
        skin.downloadFilePath = "/f";
        SkinResInfo back = SkinResInfo.CREATOR.createFromParcel(parcelOf(skin));
        assertEquals("k", back.dBTableKeyId);
        // After the round trip, serverId holds id 7 as text, and resPackageName lacks the ver_3
        // suffix that getID adds.
        assertEquals("7", back.serverId);
        assertEquals("skin_select_data_7", back.resPackageName);
        assertEquals("mk", back.marketName);
        assertEquals("http://s/7.zip", back.downloadUrl);
        assertEquals(11L, back.downloadCount);
        assertEquals("c", back.logoUrl);
        assertEquals(900L, back.resSize);
        assertEquals("z5", back.resMd5);
        assertEquals("/f", back.downloadFilePath);
        assertEquals("d", back.desc);
        assertEquals("p", back.preview);
        assertEquals(5, back.flags);
        assertEquals("720", back.theme);
        // version_code 3 comes back as the string version "3".
        assertEquals("3", back.version);
        assertEquals("a", back.author);
        assertEquals(1, back.hasVoice);
    }

    @Test
    public void adParsesAndRoundTripsThroughAParcel() throws Exception {
        // parseAd returns the same AdInfo, so the call can be chained straight into the
        // assignment.
        AdInfo ad = new AdInfo().parseAd(new JSONObject("{'source':'s','ck_targeturl':'ck','asin':'as',"
                + "'pv_targeturl':'pv','apkid':9,'targeturl':'t'}"));
        ad.adIndex = 3;
        ad.apkMd5 = "m";
        AdInfo back = AdInfo.CREATOR.createFromParcel(parcelOf(ad));
        // Equal toString output checks at once every field that toString prints.
        assertEquals(ad.toString(), back.toString());
        assertEquals("s", back.source);
        assertEquals(9, back.apkId);
        // Parsing null yields an empty asin rather than null.
        assertEquals("", new AdInfo().parseAd(null).asin);
    }

    @Test
    public void ringMusicAndVideoParse() throws Exception {
        RingResInfo ring = new RingResInfo();
        assertTrue(ring.parse(new JSONObject("{'id':'r1','ring_time':'12','author':'au','scores':'4.5',"
                + "'audition_url':'http://a','box_label':'new','format':'mp3'}")));
        // ring_time counts seconds: '12' becomes 12000 ms. scores '4.5' is kept as 4, so the
        // fraction is dropped.
        assertEquals(12000, ring.ringDurationMs);
        assertEquals(4, ring.score);
        assertEquals("new", ring.boxLabel);
        assertEquals("r1", ring.getID());
        // A ring has nothing to serialize: the text is empty and deserializing gives null.
        assertEquals("", ring.serializeData());
        assertNull(ring.deserializeData());

        MusicResInfo music = new MusicResInfo();
        // A downStatus of 'x' does not parse as a number, so downStatus stays 0.
        music.parse(new JSONObject("{'id':'s9','songName':'Song','audition_url':'http://au','downStatus':'x'}"));
        assertEquals("s9", music.songId);
        assertEquals("Song", music.songName);
        assertEquals("http://au", music.auditionUrl);
        assertEquals(0, music.downStatus);
        // With no 'id' key, parse takes the song id from 'songId'.
        music.parse(new JSONObject("{'songId':'s10'}"));
        assertEquals("s10", music.songId);
        // A record with neither 'id' nor 'songId' must make parse throw.
        try {
            music.parse(new JSONObject("{'songName':'Song'}"));
            fail("a song without an id");
        } catch (RuntimeException expected) {
        }

        VideoResInfo video = new VideoResInfo();
        video.parse(new JSONObject("{'id':'base','video_id':'v3','vipplaylink':'vip','total':24,'name':'Film'}"));
        // These video fields are read by reflection because the test does not reach them directly.
        assertEquals("v3", ReflectionHelpers.getField(video, "videoId"));
        assertEquals("vip", ReflectionHelpers.getField(video, "vipPlaylink"));
        assertEquals(24, (int) ReflectionHelpers.<Integer>getField(video, "total"));
        assertEquals("Film", video.resName);
        // getID returns the record's 'id', not its 'video_id'.
        assertEquals("base", video.getID());
    }

    @Test
    public void networkConfigFallsBackPerKeyWebFlagIncluded() throws Exception {
        ResNetworkConfig config = new ResNetworkConfig();
        // Only some keys are given. Each missing key takes its own default: bigPic3g 100,
        // smallPic2g 60 and downloadPercent2g 100.
        assertTrue(config.parse(new JSONObject("{'download':'8','cid':'c','update_time':'99','small_3g':'20','web':'1'}")));
        assertTrue(config.enabled);
        assertTrue(config.webView);
        assertEquals(8L, config.downloadCount);
        assertEquals(99L, config.updateTime);
        assertEquals(20, config.smallPic3g);
        assertEquals(100, config.bigPic3g);
        assertEquals(60, config.smallPic2g);
        assertEquals(100, config.downloadPercent2g);

        ResNetworkConfig off = new ResNetworkConfig();
        // A web flag of '0' turns webView off.
        off.parse(new JSONObject("{'web':'0'}"));
        assertFalse(off.webView);
        ResNetworkConfig noWeb = new ResNetworkConfig();
        // 'yes' is not a valid flag, so webView stays false. Parse still succeeds, and small_3g is
        // still read, so one bad key does not spoil the rest.
        assertTrue(noWeb.parse(new JSONObject("{'web':'yes','small_3g':'20'}")));
        assertFalse(noWeb.webView);
        assertEquals(20, noWeb.smallPic3g);
    }
}
