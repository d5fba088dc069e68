/*
 * Checks the client's portal packet format without a server. PortalPacketBuilder composes a packet
 * with an MD5 authenticator from the shared key. PortalPacketAnalyse must read back header values
 * and typed attributes, and refuse packets that are cut short, miscounted, overlong, null-valued
 * or of an unknown version. It must also accept a version-1 packet that carries no authenticator.
 */
package com.fenrivio.inode.portal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class PortalPacketTest {
    private static final byte[] KEY = "SHARE_KEY_PLACEHOLDER".getBytes();

    /**
     * Builds a type-111 answer with serial 4660 and four attributes of different widths: one byte,
     * a long, a string and an int.
     */
    private static byte[] domainAnswer() {
        PacketHeader header = new PacketHeader((byte) 111);
        header.serialNo = 4660;
        PortalPacketBuilder builder = new PortalPacketBuilder(header);
        builder.addAttr(55, Byte.valueOf((byte) 1));
        builder.addAttr(116, Long.valueOf(8000));
        builder.addAttr(60, "1,2");
        builder.addAttr(98, Integer.valueOf(50100));
        return builder.composePacket(KEY, KEY.length);
    }

    @Test
    public void builtPacketParsesBackWithItsAuthenticator() throws Exception {
        byte[] packet = domainAnswer();
        PortalPacketAnalyse analyse = new PortalPacketAnalyse();
        assertTrue(analyse.analyse(packet, KEY));
        // Header values come out as pseudo-fields: 81 gives the type, 84 the serial and 90 the
        // count of four attributes.
        assertEquals(111, analyse.getFieldByte((byte) 81).byteValue());
        assertEquals(4, analyse.getFieldByte((byte) 90).byteValue());
        assertEquals(4660, analyse.getFieldShort((byte) 84).shortValue());
        assertEquals(1, analyse.getFieldByte((byte) 55).byteValue());
        assertEquals(8000L, analyse.getFieldLong((byte) 116).longValue());
        assertEquals("1,2", analyse.getFieldString((byte) 60));
        assertEquals(50100, analyse.getFieldInt((byte) 98).intValue());

        // The authenticator in bytes 16 to 31 is the MD5 of the whole packet with those bytes
        // zeroed, followed by the key; digest(KEY) feeds the key before finishing.
        byte[] zeroed = packet.clone();
        java.util.Arrays.fill(zeroed, 16, 32, (byte) 0);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(zeroed);
        assertArrayEquals(md5.digest(KEY), java.util.Arrays.copyOfRange(packet, 16, 32));
    }

    @Test
    public void malformedPacketsAreRefused() {
        byte[] packet = domainAnswer();
        // 31 bytes is shorter than the 32-byte header that includes the authenticator.
        assertFalse(new PortalPacketAnalyse().analyse(java.util.Arrays.copyOf(packet, 31), KEY));

        byte[] fewerThanCounted = packet.clone();
        // Byte 15 is set to 5 while only four attributes follow.
        fewerThanCounted[15] = 5;
        assertFalse(new PortalPacketAnalyse().analyse(fewerThanCounted, KEY));

        byte[] tooLong = packet.clone();
        // Byte 33 is the first attribute's length byte; a length of 200 runs past the end of the
        // packet.
        tooLong[33] = (byte) 200;
        assertFalse(new PortalPacketAnalyse().analyse(tooLong, KEY));

        assertFalse(new PortalPacketBuilder().addAttr(60, null));

        byte[] unknownVersion = packet.clone();
        // Byte 0 is the version; 3 is refused, while 1 is accepted in the next test.
        unknownVersion[0] = 3;
        assertFalse(new PortalPacketAnalyse().analyse(unknownVersion, KEY));
    }

    @Test
    public void versionOneHeaderCarriesNoAuthenticatorAndPortsAreUnsigned() {
        PortalPacketBuilder builder = new PortalPacketBuilder(new PacketHeader((byte) 111));
        builder.addAttr(35, new byte[] { (byte) 0xc3, (byte) 0xb4 });
        builder.addAttr(60, "Staff,Guest,Visitors,Contractors");
        byte[] packet = builder.composePacket(KEY, KEY.length);
        // The version-1 form keeps the first 16 header bytes, drops the 16 authenticator bytes and
        // keeps the attributes, so it is 16 bytes shorter.
        byte[] versionOne = new byte[packet.length - 16];
        System.arraycopy(packet, 0, versionOne, 0, 16);
        System.arraycopy(packet, 32, versionOne, 16, packet.length - 32);
        versionOne[0] = 1;
        PortalPacketAnalyse analyse = new PortalPacketAnalyse();
        assertTrue(analyse.analyse(versionOne, KEY));
        // The two bytes 0xc3 0xb4 read as 195 × 256 + 180 = 50100, the unsigned value; read as
        // signed they would give -15436.
        assertEquals(50100, analyse.getFieldInt((byte) 35).intValue());
        assertEquals("Staff,Guest,Visitors,Contractors", analyse.getFieldString((byte) 60));
    }
}
