/*
 * STAND-IN for the native side of glnk.cloud.GlnkAliOSSMgr (see StandIn): the cloud's file list of
 * a device on a date ("yyyyMMdd") is the table device's recordings that start on it, in pages.
 */
package stubs;

import glnk.cloud.GlnkAliOSSMgr;
import glnk.io.GlnkCode.ResponseCode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(GlnkAliOSSMgr.class)
public class ShadowGlnkAliOSSMgr {
	@RealObject
	private GlnkAliOSSMgr real;
	private WeakReference<?> weakThis;
	private final List<StandIn.Recording> list = new ArrayList<StandIn.Recording>();
	private int next, width;

	@Implementation
	protected void native_setup(Object weakThis) {
		this.weakThis = (WeakReference<?>) weakThis;
		StandIn.setup(real, this);
	}

	@Implementation
	protected void native_release() {
		list.clear();
		StandIn.release(real);
	}

	@Implementation
	protected int native_requestFileList(String szDeviceId, String szSessionId, String szDate, int listsize) {
		StandIn.Device d = StandIn.device(szDeviceId);
		list.clear();
		next = 0;
		width = listsize;
		if (d != null) {
			for (StandIn.Recording r : d.recordings) {
				if (!szDate.isEmpty() && r.start.startsWith(szDate)) {
					list.add(r);
				}
			}
		}
		StandIn.call(weakThis.get(), "_onFileListResp_", d != null ? ResponseCode.RESPONSECODE_SUCC : ResponseCode.INVALID_DEVICE,
				list.size(), szDeviceId + "/" + szDate);
		return d != null ? native_nextList() : -1;
	}

	/** Hands on the next page of at most the width asked for; -1 when none is left. */
	@Implementation
	protected int native_nextList() {
		if (next >= list.size()) {
			return -1;
		}
		for (int end = Math.min(list.size(), next + width); next < end; next++) {
			StandIn.call(weakThis.get(), "_onFileListItem_", list.get(next).name, list.get(next).seconds);
		}
		return 0;
	}

	@Implementation
	protected int native_stopFileListReq() {
		list.clear();
		return 0;
	}
}
