/*
 * Checks the EAD message layer without a server. ParseServerMessages must map each server message
 * type to its class and return null for other types or non-XML bodies. EadPkgCreator and
 * EadPkgParser must agree for every mix of compression and encryption, with EadServer.body
 * recovering the XML. SoftwareCheck reports black and white software groups against an installed
 * list, and CommonUtil.ifSafeCheck gates the security check on the server's version string. Each
 * test builds its own objects, so none depends on another's state.
 */
package com.fenrivio.inode.ead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrivio.inode.common.CommonUtil;
import com.fenrivio.inode.ead.common.EadPkgCreator;
import com.fenrivio.inode.ead.common.EadPkgParser;
import com.fenrivio.inode.ead.security.SoftwareCheck;
import com.fenrivio.inode.ead.xml.client.CheckResult;
import com.fenrivio.inode.ead.xml.client.MonitorResult;
import com.fenrivio.inode.ead.xml.server.ChangePwdResp;
import com.fenrivio.inode.ead.xml.server.CheckFail;
import com.fenrivio.inode.ead.xml.server.CheckList;
import com.fenrivio.inode.ead.xml.server.CheckSuccess;
import com.fenrivio.inode.ead.xml.server.ErrNotice;
import com.fenrivio.inode.ead.xml.server.HeartBeatRespond;
import com.fenrivio.inode.ead.xml.server.Inform;
import com.fenrivio.inode.ead.xml.server.ServerMessage;
import com.fenrivio.inode.ead.xml.server.parser.ParseServerMessages;
import com.fenrivio.inode.entity.SoftInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

import stubs.EadServer;

@RunWith(RobolectricTestRunner.class)
public class EadRulesTest {

    @Test
    public void eachServerMessageTypeIsParsedIntoItsClass() {
        ParseServerMessages parser = new ParseServerMessages();
        // Pairs of message type and expected class; both 160 and 162 give Inform, and a body
        // holding only an empty data element is enough for every type.
        Object[][] types = { { 2, CheckList.class }, { 4, CheckSuccess.class }, { 6, CheckFail.class },
                { 8, ServerMessage.class }, { 10, MonitorResult.class }, { 16, ErrNotice.class },
                { 18, HeartBeatRespond.class }, { 50, ChangePwdResp.class }, { 160, Inform.class }, { 162, Inform.class } };
        for (Object[] t : types)
            assertEquals(t[1], parser.parserServerMessage(((Integer) t[0]).shortValue(), "<data>\n</data>").getClass());
        // Type 3 has no server class and gives null, as does a body with no XML at type 2.
        assertNull(parser.parserServerMessage((short) 3, "<data></data>"));
        assertNull(parser.parserServerMessage((short) 2, "no xml here"));

        // Repeated items accumulate, so two blackSoftGroup items give a list of two. forcedAVs
        // "A|B" splits on the bar into two entries. The entities &lt; &gt; &amp; &#034; in
        // userMessage decode to <, >, & and a double quote.
        CheckList list = (CheckList) parser.parserServerMessage((short) 2,
                "<data>\n<i n=\"forcedAVs\">A|B</i>\n<i n=\"blackSoftGroup\">G;x</i>\n<i n=\"blackSoftGroup\">H;y</i>\n"
                        + "<i n=\"userMessage\">a &lt;b&gt; &amp; &#034;c&#034;</i>\n</data>");
        assertEquals(2, list.forcedAVs.length);
        assertEquals(2, list.blackSoftGroup.size());
        assertEquals("a <b> & \"c\"", list.userMessage);
    }

    @Test
    public void clientPacketsRoundTripPlainCompressedAndEncrypted() throws Exception {
        CheckResult report = new CheckResult();
        report.setUserName("alice@1");
        // 400 entries, "soft0;" to "soft399;", make 10×6 + 90×7 + 300×8 = 3090 characters of
        // blackSofts.
        StringBuilder many = new StringBuilder();
        for (int i = 0; i < 400; i++)
            many.append("soft").append(i).append(';');
        report.blackSofts = many.toString();
        for (boolean compress : new boolean[] { false, true }) {
            for (boolean encrypt : new boolean[] { false, true }) {
                // A fresh creator per combination keeps one run's compress and encrypt settings
                // from carrying into the next.
                EadPkgCreator creator = new EadPkgCreator((short) 3, report);
                creator.setSupCompress(compress);
                creator.setEncrypt(encrypt);
                byte[] pkg = creator.getEadPkg();
                assertTrue(EadPkgParser.verifyEadPkg(pkg));
                int title = CommonUtil.bytesToInt(pkg, 0);
                // Only compression picks a distinct title: an encrypted but uncompressed packet
                // carries COMMON_EAD_TITLE, just like a plain one.
                assertEquals(compress ? (encrypt ? EadPkgCreator.COMPRESS_ENCRYPT_EAD_TITLE : EadPkgCreator.COMPRESS_EAD_TITLE)
                        : EadPkgCreator.COMMON_EAD_TITLE, title);
                // EadServer.body must undo whatever the creator applied and yield exactly toXML().
                assertEquals(report.toXML(), EadServer.body(pkg));
                // Flipping the low bit of byte 40 must make verifyEadPkg fail, so its check covers
                // bytes that far into the packet.
                pkg[40] ^= 1;
                assertFalse(EadPkgParser.verifyEadPkg(pkg));
            }
        }
    }

    @Test
    public void blackAndWhiteSoftwareGroups() {
        SoftwareCheck check = new SoftwareCheck();
        Vector<String> black = new Vector<String>();
        // Group entries are "name;pattern", and "*poker*" is expected to match one of the
        // installed entries.
        black.add("Games;*poker*");
        Vector<String> white = new Vector<String>();
        white.add("Office;Docs");
        white.add("Mail;Mail*");
        check.parseBlackGrp(black);
        check.parseWhiteGrp(white);
        Vector<SoftInfo> installed = new Vector<SoftInfo>();
        installed.add(new SoftInfo("Video Poker", "com.poker", 1, "1.0"));
        installed.add(new SoftInfo("Mail Plus", "com.mail", 1, "2.0"));
        // check fills strInvalidBlack with black groups that something installed matches, and
        // strInvalidWhite with white groups that nothing installed matches, each followed by ';'.
        // Office's "Docs" has no match, while "Mail*" matches "Mail Plus", so only "Office;"
        // remains.
        check.check(installed);
        assertTrue(check.strInvalidBlack.startsWith("Games"));
        assertEquals("Office;", check.strInvalidWhite);

        SoftwareCheck any = new SoftwareCheck();
        Vector<String> everything = new Vector<String>();
        // A bare "*" pattern matches any installed entry, so this group is reported.
        everything.add("Any;*");
        any.parseBlackGrp(everything);
        any.check(installed);
        assertTrue(any.strInvalidBlack.startsWith("Any"));
    }

    @Test
    public void securityCheckRunsOnlyForServersFromTheSupportedVersion() {
        // The client's own SERVER_VERSION must pass. Of the two literal version strings, the R003
        // one passes and the R002 one fails. An empty string returns false rather than throwing.
        assertTrue(CommonUtil.ifSafeCheck(CommonUtil.SERVER_VERSION));
        assertTrue(CommonUtil.ifSafeCheck("iMCV500R003B05D001"));
        assertFalse(CommonUtil.ifSafeCheck("iMCV500R002B01D001"));
        assertFalse(CommonUtil.ifSafeCheck(""));
    }
}
