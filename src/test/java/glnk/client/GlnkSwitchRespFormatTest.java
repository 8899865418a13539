/*
 * Checks that GlnkSwitchRespFormat parses a switch-stream reply of exactly 24 bytes in
 * little-endian order and returns null for any other length or for null.
 */
package glnk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class GlnkSwitchRespFormatTest {

	@Test
	public void readsTheReplyLittleEndian() throws Exception {
		ByteBuffer buf = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
		// Header: 4-byte device id, 2-byte channel, then a 2-byte zero that no getter reads; 4 + 2
		// + 2 plus 16 bytes of video format make 24.
		buf.putInt(1234).putShort((short) 3).putShort((short) 0);
		buf.putInt(96).putInt(512000).putShort((short) 640).putShort((short) 480);
		buf.put((byte) 25).put((byte) 24).put((byte) 50).put((byte) 0);

		GlnkSwitchRespFormat f = GlnkSwitchRespFormat.getGlnkSwitchRespFormat(buf.array());
		assertEquals(1234, f.GetDeviceId());
		assertEquals(3, f.GetChannel());
		assertEquals(96, f.GetVideoCodec());
		assertEquals(512000, f.GetVideoBitrate());
		assertEquals(640, f.GetVideoWidth());
		assertEquals(480, f.GetVideoHeight());
		assertEquals(25, f.GetVideoFramerate());
		assertEquals(24, f.GetVideoColorDepth());
		assertEquals(50, f.GetVideoFrameInterval());
	}

	@Test
	public void refusesAnyOtherLength() throws Exception {
		assertNull(GlnkSwitchRespFormat.getGlnkSwitchRespFormat(null));
		assertNull(GlnkSwitchRespFormat.getGlnkSwitchRespFormat(new byte[23]));
		assertNull(GlnkSwitchRespFormat.getGlnkSwitchRespFormat(new byte[25]));
	}
}
