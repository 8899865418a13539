/*
 * STAND-IN for the native side of glnk.io.GlnkService (see StandIn): keeps what the Java side
 * hands in and answers it back, and reports device status and push servers from the device table
 * through GlnkService.postEventFromNative.
 */
package stubs;

import android.content.Context;

import glnk.io.GlnkService;

import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(GlnkService.class)
public class ShadowGlnkService {
	private static final int DEV_STATE_CHG = 1, DEV_PUSHSERVER_INFO = 2;

	static String nameserver = "";

	@RealObject
	private GlnkService real;
	private Object weakThis;

	public String packageName, cliname, clientUDID, localIP, appKey;
	public int netType = -1, networkChanges, statusInterval;
	public boolean mayPunch, statusAutoUpdate, keepHole;
	public final Set<String> gids = new LinkedHashSet<String>();
	public final Set<Integer> vasIds = new LinkedHashSet<Integer>();

	@Implementation
	protected void native_setup(Object weakThis) {
		this.weakThis = weakThis;
		StandIn.setup(real, this);
	}

	@Implementation
	protected void native_release() {
		StandIn.release(real);
	}

	@Implementation
	protected int native_init(Context context, String cliname, String firstStartTime, String clientUDID, int maxip, int flags) {
		this.cliname = cliname;
		this.clientUDID = clientUDID;
		return 0;
	}

	@Implementation
	protected int native_start() {
		return 0;
	}

	@Implementation
	protected int native_addGID(String gid, String sip, short monitid, short streamId) {
		gids.add(gid);
		return 0;
	}

	@Implementation
	protected int native_lookUpState() {
		for (String gid : gids) {
			StandIn.post(GlnkService.class, weakThis, DEV_STATE_CHG, StandIn.device(gid) != null ? 1 : 0, 0, gid);
		}
		return 0;
	}

	@Implementation
	protected void native_setNetworkType(int nettype, boolean maypunch) {
		netType = nettype;
		mayPunch = maypunch;
	}

	@Implementation
	protected void native_networkChangeTo(int nettype, boolean maypunch) {
		native_setNetworkType(nettype, maypunch);
		networkChanges++;
	}

	@Implementation
	protected int native_setLocalIP(String localIP) {
		this.localIP = localIP;
		return 0;
	}

	@Implementation
	protected int native_setStatusAutoUpdate(boolean sau, int interval_ms) {
		statusAutoUpdate = sau;
		statusInterval = interval_ms;
		return 0;
	}

	@Implementation
	protected int native_setNeedKeepHole(boolean keep) {
		keepHole = keep;
		return 0;
	}

	@Implementation
	protected void native_setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Implementation
	protected static String native_getGlnkIOVersion() {
		return StandIn.VERSION;
	}

	@Implementation
	protected static String native_getGlnkBuildDate() {
		return StandIn.BUILD_DATE;
	}

	@Implementation
	protected static int native_setNameserver(String ns) {
		nameserver = ns;
		return 0;
	}

	@Implementation
	protected static String native_getNameserver() {
		return nameserver;
	}

	/** The stand-in has no LBS of its own: it names the nameserver it would ask. */
	@Implementation
	protected static String native_getLBSAddr() {
		return nameserver;
	}

	@Implementation
	protected String native_getDevPushServerInfo(String sDevId) {
		StandIn.Device d = StandIn.device(sDevId);
		if (d == null) {
			return "";
		}
		String info = d.id + ":" + d.ip + ":" + d.port;
		StandIn.post(GlnkService.class, weakThis, DEV_PUSHSERVER_INFO, 0, 0, info);
		return info;
	}

	@Implementation
	protected void native_setAppKey(String sAppKey) {
		appKey = sAppKey;
	}

	@Implementation
	protected void native_addVasId(int nVas) {
		vasIds.add(nVas);
	}
}
