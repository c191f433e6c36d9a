/*
 * Holds the plugin's shared startup and compatibility helpers: it detects the server family and
 * version once when the class initializes, prints the startup, compatibility and shutdown banners,
 * and checks for updates. PluginUtils copies the detected type and version and probes for action
 * bar routes and optional plugins. Updater runs a repeating async task that asks the SpigotMC
 * endpoint for the latest version and falls back to a second JSON endpoint if that request fails.
 * The resulting UpdateFound is kept in a field that the nested join listener reads when it
 * notifies ops or permitted players.
 */
package com.selnebex.betterbackpacks.utils;

import com.selnebex.betterbackpacks.BetterBackpacks;
import com.selnebex.betterbackpacks.others.FileManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;
import javax.net.ssl.HttpsURLConnection;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class AlonsoUtils {
	
	public static final String PLUGIN = "BetterBackpacks";
	/**
	 * first and second are the colour-code prefixes used throughout the banners; first is the
	 * lighter shade and second the darker one.
	 */
	public static String first = "&a";
	public static String second = "&2";
	/**
	 * PREFIX is computed once during class initialization from the value of second at that moment,
	 * so changing second later does not change PREFIX.
	 */
	public static final String PREFIX = second+"["+PLUGIN+"] &7";
	public static final String PREFIXC = "["+PLUGIN+"] ";
	
	/**
	 * Static fields initialize in declaration order, so serverType and serverVersion are ready
	 * before any method below reads them, including PluginUtils.load and the banners.
	 */
	public static ServerType serverType = getServerType();
	public static ServerVersion serverVersion = getServerVersion();
	
	
	public static final String DEVELOPER_TEXTURE = "ewogICJ0aW1lc3RhbXAiIDogMTU5NDQ0NjkyMDI5NiwKICAicHJvZmlsZUlkIiA6ICJlMWMxYTE5NDdlODY0MTRmODZiYjQyZDgyYTIxY2ZiOCIsCiAgInByb2ZpbGVOYW1lIiA6ICJBbG9uc29BbGlhZ2EiLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTY4YWE3NGNjODg1NzgwNjBkMGZlM2JkOTA4YjM0ZjY5ZjEyZTA3ZjFmODljNWRkYzE1ZTZiZjYwZjA0Y2NjNiIKICAgIH0KICB9Cn0=";
	public static final String HEAD_SIGNATURE = "XpRfRz6/vXE6ip7/vq+40H6W70GFB0yjG6k8hG4pmFdnJFR+VQhslE0gXX/i0OAGThcAVSIT+/W1685wUxNofAiy+EhcxGNxNSJkYfOgXEVHTCuugpr+EQCUBI6muHDKms3PqY8ECxdbFTUEuWxdeiJsGt9VjHZMmUukkGhk0IobjQS3hjQ44FiT1tXuUU86oAxqjlKFpXG/iXtpcoXa33IObSI1S3gCKzVPOkMGlHZqRqKKElB54I2Qo4g5CJ+noudIDTzxPFwEEM6XrbM0YBi+SOdRvTbmrlkWF+ndzVWEINoEf++2hkO0gfeCqFqSMHuklMSgeNr/YtFZC5ShJRRv7zbyNF33jZ5DYNVR+KAK9iLO6prZhCVUkZxb1/BjOze6aN7kyN01u3nurKX6n3yQsoQQ0anDW6gNLKzO/mCvoCEvgecjaOQarktl/xYtD4YvdTTlnAlv2bfcXUtc++3UPIUbzf/jpf2g2wf6BGomzFteyPDu4USjBdpeWMBz9PxVzlVpDAtBYClFH/PFEQHMDtL5Q+VxUPu52XlzlUreMHpLT9EL92xwCAwVBBhrarQQWuLjAQXkp3oBdw6hlX6Fj0AafMJuGkFrYzcD7nNr61l9ErZmTWnqTxkJWZfZxmYBsFgV35SKc8rkRSHBNjcdKJZVN4GA+ZQH5B55mi4=";
	public static final UUID DEVELOPER_UUID = UUID.fromString("e1c1a194-7e86-414f-86bb-42d82a21cfb8");
	public static final UUID UNKNOWN_UUID = UUID.fromString("7b37729d-b9ac-44d9-8d08-0dbfb95c777d");
	public static final boolean DEBUG = true;
	
	/**
	 * Writes the ASCII-art banner and the plugin, server and API version lines to the log, and
	 * adds a development-build notice.
	 */
	public static void sendEnableText(JavaPlugin plugin) {
		LocalUtils.log(first+"  ___      _   _           ___          _                 _       ___         ");
		LocalUtils.log(first+" | _ ) ___| |_| |_ ___ _ _| _ ) __ _ __| |___ __  __ _ __| |__ __| _ \\\\_ _ ___ ");
		LocalUtils.log(first+" | _ \\\\/ -_)  _|  _/ -_) '_| _ \\\\/ _` / _| / / '_ \\\\/ _` / _| / /(_-<  _/ '_/ _ \\\\");
		LocalUtils.log(second+" |___/\\\\___|\\\\__|\\\\__\\\\___|_| |___/\\\\__,_\\\\__|_\\\\_\\\\ .__/\\\\__,_\\\\__|_\\\\_\\\\/__/_| |_| \\\\___/");
		LocalUtils.log(second+"                                           |_|                                ");
		LocalUtils.log(first+"   Running plugin "+second+plugin.getDescription().getName()+" v"+plugin.getDescription().getVersion()+" ("+serverVersion.name() + ")");
		LocalUtils.log(first+"   Server running "+second+Bukkit.getServer().getName()+first+" version "+second+Bukkit.getVersion());
		LocalUtils.log(first+"   (Implementing API version "+second+Bukkit.getBukkitVersion().trim()+first+")");
		LocalUtils.log(first+"   (Developed by "+second+" ExampleDev"+first+" - Thanks for using my plugin "+second+"<3"+first+")");
		LocalUtils.log(first+"   Thanks for using my plugin! :D");
		LocalUtils.log(first+"   Join us on our official discord server to receive support: support.example/discord");
		LocalUtils.log(first + "   If you loved the plugin consider leaving a 5-stars review and mentioning your server IP in it!");
		LocalUtils.log("");
		// A version string containing "-DEV" marks a development build, and the extra notice is
		// printed only in that case.
		if(plugin.getDescription().getVersion().contains("-DEV") || plugin.getDescription().getVersion().contains("-DEV-")) {
			LocalUtils.log(first+"   You are using a Development build of "+second+plugin.getDescription().getName()+first+". Make sure you update the plugin once");
			LocalUtils.log(first+"   an official update is released on SpigotMC to ensure plugin is free of bugs.");
			LocalUtils.log("");
        }
	}

    /**
     * Logs a notice matched to the detected server family, with a red variant for CRAFTBUKKIT, and
     * returns true in every branch.
     */
    public static boolean isSupported() {
        if(serverType == ServerType.PAPER) {
            LocalUtils.log(second+"==============================================================================================");
            LocalUtils.log(first+PREFIXC+"This is not a error! This is just a warning to keep in mind if you have issues!");
            LocalUtils.log(first+PREFIXC+"You are using a Paper fork ("+Bukkit.getName()+"). This plugin was made for Spigot");
            LocalUtils.log(first+PREFIXC+"but was (in most cases) tested with different builds of Paper and Purpur.");
            LocalUtils.log(first+PREFIXC+"Spigot and forks API are really similar and should be compatible, however there are");
            LocalUtils.log(first+PREFIXC+"some cases in which they aren't compatible. If you have issues report them to the");
            LocalUtils.log(first+PREFIXC+"developer instead of reviewing 1 star. Thanks in advanced!");
            LocalUtils.log(first+PREFIXC+"Join us in our official support server on support.example/discord");
            LocalUtils.log(second+"==============================================================================================");
            LocalUtils.log("");
        } else if(serverType == ServerType.SPIGOT) {
            LocalUtils.log(second+"==============================================================================================");
            LocalUtils.log(first+PREFIXC+"You are using a Spigot or a Spigot fork ("+Bukkit.getName()+"), plugin should work fine!");
            LocalUtils.log(first+PREFIXC+"If you have issues, join us on our official support server on support.example/discord");
            LocalUtils.log(second+"==============================================================================================");
            LocalUtils.log("");
        } else {
            LocalUtils.log("&c==============================================================================================");
            LocalUtils.log("&c"+PREFIXC+"This is not a error! This is just a warning to keep in mind if you have issues!");
            LocalUtils.log("&c"+PREFIXC+"You are using an Unknown fork ("+Bukkit.getName()+"). This plugin was made for Spigot");
            LocalUtils.log("&c"+PREFIXC+"but was (in most cases) tested with different builds of Paper and Purpur.");
            LocalUtils.log("&c"+PREFIXC+"Spigot and forks API are really similar and should be compatible, however there are");
            LocalUtils.log("&c"+PREFIXC+"some cases in which they aren't compatible. If you have issues report them to the");
            LocalUtils.log("&c"+PREFIXC+"developer instead of reviewing 1 star. Thanks in advanced!");
            LocalUtils.log("&c"+PREFIXC+"Join us in our official support server on support.example/discord");
            LocalUtils.log("&c==============================================================================================");
            LocalUtils.log("");
        }
        return true;
    }
	
	/**
	 * Matches the trimmed Bukkit version against each constant's prefix in declaration order. For
	 * example, "1.16.5-R0.1-SNAPSHOT" matches "1.16" and gives v1_16, while "1.20.4-R0.1-SNAPSHOT"
	 * matches no prefix and falls through to v2_0.
	 */
	public static ServerVersion getServerVersion() {
		String version = Bukkit.getBukkitVersion().trim();
		for(ServerVersion versionE : ServerVersion.values()) {
			if(version.startsWith(versionE.getVersionString())) {
				return versionE;
			}
		}
		//default version
		return ServerVersion.v2_0;
	}
	
	// Detects the server family by probing for Paper, then Spigot specific classes
	private static ServerType getServerType() {
		// The server counts as PAPER only if this probe over the Paper and PaperSpigot class names
		// completes without throwing; any Throwable falls through to the Spigot probe.
		try {
			LocalUtils.findClasses(
					"com.destroystokyo.paper.event.player.PlayerJumpEvent",
					"com.destroystokyo.paper.event.block.BeaconEffectEvent",
					"com.destroystokyo.paper.PaperConfig",
					"org.github.paperspigot.event.block.BeaconEffectEvent",
					"org.github.paperspigot.PaperSpigotConfig",
					"org.github.paperspigot.exception.ServerException");
			return ServerType.PAPER;
		}catch(Throwable ignore) {
			try {
				LocalUtils.findClasses("org.spigotmc.event.entity.EntityDismountEvent","org.spigotmc.event.entity.EntityMountEvent");
				return ServerType.SPIGOT;
			}catch(Throwable ignore2) {
				// CRAFTBUKKIT is the fallback when neither probe succeeds, so any unrecognized
				// server lands here.
				return ServerType.CRAFTBUKKIT;
			}
		}
	}

	/**
	 * Logs the shutdown message between two blank spacer lines.
	 */
	public static void sendDisableText() {
        LocalUtils.log(" ");
        LocalUtils.log(String.format("&c%sPlugin has been disabled!",PREFIXC));
	    LocalUtils.log(String.format("&c%sThank you for using my plugin!",PREFIXC));
        LocalUtils.log(" ");
    }
	
	//************************************
	// ENUMS
	//************************************
	public static enum ServerType {
		/**
		 * Only these three values exist, and isSupported treats any value that is not PAPER or
		 * SPIGOT, which here means CRAFTBUKKIT, as an unknown fork.
		 */
		CRAFTBUKKIT(), SPIGOT(),
		PAPER; // FORK OF SPIGOT
	}
	
	public static enum ActionBarType {
		/**
		 * Chosen by PluginUtils.load: BUNGEE if the Spigot chat-type method exists, otherwise
		 * PROTOCOL if ProtocolLib yields a method index, else UNSUPPORTED.
		 */
		PROTOCOL(), BUNGEE(), UNSUPPORTED();
	}

	/**
	 * weight runs from 0 to 13 in declaration order, and every comparison below works on weight
	 * alone. New constants must keep this ordering or the comparisons break.
	 */
	public enum ServerVersion {
		v1_7(0, "1.7"),
		v1_8(1, "1.8"),
		v1_9(2, "1.9"),
		v1_10(3, "1.10"),
		v1_11(4, "1.11"),
		v1_12(5, "1.12"),
		v1_13(6, "1.13"),
		v1_14(7, "1.14"),
		v1_15(8, "1.15"),
		v1_16(9, "1.16"),
		v1_17(10, "1.17"),
		v1_18(11, "1.18"),
		v1_19(12, "1.19"),
		v2_0(13, "2.0");

		int weight;
		String versionString;
		ServerVersion(int weight, String versionString){
			this.weight = weight;
			this.versionString = versionString;
		}
		public int getWeight() {
			return weight;
		}
		public String getVersionString() {
			return versionString;
		}

		/**
		 * These comparisons are inclusive or strict on weight. For example,
		 * v1_8.isOlderThan(v1_13) compares 1 < 6 and returns true, and
		 * v1_13.isOlderEqualThan(v1_13) returns true.
		 */
		public boolean isOlderEqualThan(ServerVersion other) {
			return getWeight() <= other.getWeight();
		}

		public boolean isOlderThan(ServerVersion other) {
			return getWeight() < other.getWeight();
		}

		/**
		 * Legacy means weight at most 5, so 1.7 through 1.12.
		 */
		public boolean isLegacy() {
			return getWeight() <= v1_12.getWeight();
		}

		public boolean isNewerEqualThanV1_13() {
			return getWeight() >= v1_13.getWeight();
		}

		public boolean isNewerThanV1_13() {
			return getWeight() > v1_13.getWeight();
		}

		public boolean isNewerThanV1_12() {
			return getWeight() > v1_12.getWeight();
		}

		public boolean isNewerEqualThanV1_11() {
			return getWeight() >= v1_11.getWeight();
		}

		public boolean isNewerEqualThanV1_17() {
			return getWeight() >= v1_17.getWeight();
		}

		public boolean isNewerEqualThanV1_16() {
			return getWeight() >= v1_16.getWeight();
		}

		public boolean isNewerThanV1_16() {
			return getWeight() > v1_16.getWeight();
		}

		public boolean isNewerThanV1_17() {
			return getWeight() > v1_17.getWeight();
		}

		/**
		 * v2_0 has the highest weight, 13, so with the current constants this returns false for
		 * every value.
		 */
		public boolean isNewerThanV2_0() {
			return getWeight() > v2_0.getWeight();
		}

		public boolean isNewerEqualThanV2_0() {
			return getWeight() >= v2_0.getWeight();
		}
	}
	
	//************************************
	// CLASSES
	//************************************
	public static class PluginUtils {
		/**
		 * Instance fields are filled by load() when an object is built. The static counterparts
		 * are set when PluginUtils itself initializes, so the two can disagree if a plugin is
		 * enabled in between.
		 */
		private boolean customModelSupport;
		private static boolean customModelSupported;
		private ActionBarType actionBarType;
		private JavaPlugin plugin;
		private boolean protocolLibSupport;
		private ServerType serverType;
		private ServerVersion serverVersion;
		private int actionBarProtocolMethod;
		private boolean betterHeadsSupported;
		/**
		 * These static lookups run once, at PluginUtils class initialization, by asking the plugin
		 * manager whether a plugin with that exact name is loaded.
		 */
		private static boolean betterHeadsSupport = (Bukkit.getServer().getPluginManager().getPlugin("BetterHeads") != null);
        private boolean nbtApiSupported;
        private static boolean nbtApiSupport = (Bukkit.getServer().getPluginManager().getPlugin("NBTAPI") != null);
		private boolean placeholderApiSupported;
        private static boolean placeholderApiSupport = (Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null);
		
		/**
		 * All detection happens in the constructor through load(), so getters return final results
		 * as soon as the object exists.
		 */
		public PluginUtils(JavaPlugin plugin) {
			this.plugin = plugin;
			load();
		}

		static {
			// Custom model support requires weight at least 7 (1.14 or newer). For example, v1_13
			// has weight 6 and gives false.
			customModelSupported = AlonsoUtils.serverVersion.getWeight() >= ServerVersion.v1_14.getWeight();
		}
		
		/**
		 * Resets every flag to its default first, so a failed probe leaves UNSUPPORTED and a
		 * protocol method of -1 rather than stale values.
		 */
		private void load() {
			actionBarType = ActionBarType.UNSUPPORTED;
			serverType = AlonsoUtils.serverType;
			serverVersion = AlonsoUtils.serverVersion;
			customModelSupport = serverVersion.getWeight() >= ServerVersion.v1_14.getWeight();
			protocolLibSupport = false;
			betterHeadsSupported = (Bukkit.getServer().getPluginManager().getPlugin("BetterHeads") != null);
            nbtApiSupported = (Bukkit.getServer().getPluginManager().getPlugin("NBTAPI") != null);
			placeholderApiSupported = (Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null);
			actionBarProtocolMethod = -1;
			
			//BUNGEECORD DETECTION START
			try {
				Class<?> messageTypeClass = Class.forName("net.md_5.bungee.api.ChatMessageType");
				Class<?> componentClass = Class.forName("net.md_5.bungee.api.chat.BaseComponent");
				Player.Spigot.class.getDeclaredMethod("sendMessage", messageTypeClass, componentClass);
				LocalUtils.logp("BungeeCord action bar available. Hooking..");
				actionBarType = ActionBarType.BUNGEE;
			}catch(Throwable ignore) {
				LocalUtils.logp("BungeeCord action bar not available for your server type/version! Skipping..");
			}
			//BUNGEECORD DETECTION END

			if(plugin.getServer().getPluginManager().getPlugin("ProtocolLib") != null) {
				LocalUtils.logp("ProtocolLib found! Checking..");
				protocolLibSupport = true;
				//Check if BungeeCord action bar method is used
				if(actionBarType != ActionBarType.BUNGEE) {
					actionBarProtocolMethod = ProtocolLibUtils.getProtocolActionBarMethod();
					if(actionBarProtocolMethod != -1) {
						actionBarType = ActionBarType.PROTOCOL;
					}
				}
			}else {
				LocalUtils.logp("ProtocolLib not found! Skipping..");
			}
			
		}

		public ServerType getServerType() {
			return serverType;
		}
		
		public ServerVersion getServerVersion() {
			return serverVersion;
		}
		
		public ActionBarType getActionBarType() {
			return actionBarType;
		}
		
		public boolean isProtocolLibSupported() {
			return protocolLibSupport;
		}

		public boolean isCustomModelSupported() {
			return customModelSupport;
		}

		public static boolean hasCustomModelSupport() {
			return customModelSupported;
		}

		public boolean isV1_8() {
			return serverVersion == ServerVersion.v1_8;
		}
		
		public int getActionBarProtocolMethod() {
			return actionBarProtocolMethod;
		}

		public boolean isBetterHeadsSupported() {
			return betterHeadsSupported;
		}

		public static boolean hasBetterHeadsSupport() {
			return betterHeadsSupport;
		}

		public boolean isNbtApiSupported() {
			return nbtApiSupported;
		}

		public static boolean hasNbtApiSupport() {
			return nbtApiSupport;
		}

		public boolean isPlaceholderApiSupported() {
			return placeholderApiSupported;
		}

		public static boolean hasPlaceholderApiSupport() {
			return placeholderApiSupport;
		}
	}
	
	/**
	 * Checks run only if the plugin is enabled and the resource ID is non-empty. updateFound is
	 * replaced on each check and read by the join listener.
	 */
	public static class Updater {
		private JavaPlugin plugin;
		private String resourceID;
		private int updateCheckCounter = 0;
		private UpdateFound updateFound = null;
		private String notificationMessage = null;
		
		/**
		 * With a null or empty resourceID nothing is scheduled, no listener is registered, and
		 * notificationMessage stays null.
		 */
		public Updater(JavaPlugin plugin, @Nullable String resourceID, boolean updateJoinListener, @Nullable String notifyPermission, String notificationMessage) {
			this.plugin = plugin;
			this.resourceID = resourceID;
			if(plugin.isEnabled() && resourceID != null && !resourceID.isEmpty()) {
				startChecking();
				if(updateJoinListener)
					new UpdateJoinListener(plugin, notifyPermission);
				// A null message falls back to a default containing {LINK}. The message is
				// colorized once here, and placeholders are substituted per join.
				this.notificationMessage = LocalUtils.colorize(notificationMessage == null ? String.format("%s&eA new update has been found! Download it here &c{LINK}",PREFIX) : notificationMessage);
			}
		}
		
		/**
		 * Fallback check: it reads a single-line JSON document mapping resource IDs to objects
		 * with a "version" field, and compares that field to the running version.
		 */
		private void checkSafeUpdate() {
			if(resourceID==null || resourceID.isEmpty()) return;

			Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
				HttpsURLConnection connection = null;
				try {
					// Decodes a Base64 string into the URL that the connection is opened to.
					byte[] decodedBytes = Base64.getDecoder().decode("aHR0cHM6Ly9yYXcuZ2l0aHVidXNlcmNvbnRlbnQuY29tL0Fsb25zb0FsaWFnYS9BbG9uc29BbGlhZ2FBUEkvbWFpbi9hcGkvc3BpZ290bWMvdXBkYXRlcy5qc29u");
					connection = (HttpsURLConnection) new URL(new String(decodedBytes)).openConnection();
					// Both connect and read timeouts are 1250 ms, so an unreachable host fails
					// within about that long and lands in the catch block.
					int timeout = 1250;
					connection.setConnectTimeout(timeout);
					connection.setReadTimeout(timeout);
					String version = plugin.getDescription().getVersion();

					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					String result = reader.readLine();

					// Only the first line is read, so the JSON must fit on one line or parsing
					// fails and goes to the catch block.
					JsonObject json = new JsonParser().parse(result).getAsJsonObject();
					if(json.has(resourceID)) {
						LocalUtils.logp("Checking for updates...");

						JsonObject resourceObject = json.getAsJsonObject(resourceID);
						String latestVersion = resourceObject.get("version").getAsString();
						// This is a plain string equality test, so any difference from the running
						// version, older or newer, counts as an update.
						if(!latestVersion.equals(version)) {
							updateFound = new UpdateFound(latestVersion, resourceID);
							LocalUtils.logp(String.format("&aNew version available: %s", latestVersion));
							LocalUtils.logp("&aPlease download the latest version to get support!");
							LocalUtils.logp(String.format("&aDownload: https://www.spigotmc.org/resources/%s/", resourceID));
						}else {
							updateFound = null;
							// The counter starts at 0 and rises after each check, so the
							// up-to-date message appears on the 1st, 4th, 7th, and every third
							// check after that.
							if(updateCheckCounter%3==0) LocalUtils.logp("&ePlugin up-to-date! You have the latest version!");
						}
					}else {
						updateFound = null;
						// If the JSON lacks this resource ID, any earlier update notice is cleared
						// and a manual-check link is logged.
						LocalUtils.log(String.format("&c%sCouldn't find updates info! Check updates on &b%s", PREFIXC, String.format("https://www.spigotmc.org/resources/%s/", resourceID)));
					}

					try {
						connection.disconnect();
					}catch(Throwable ignore) {}
					updateCheckCounter = updateCheckCounter + 1;
				}catch(Throwable ex) {
					if(BetterBackpacks.getInstance().debugMode) {
						LocalUtils.log(String.format("&c%sFailed to check for an update on RestAPI: %s", PREFIXC, ex.getMessage()));
					}else {
						LocalUtils.log(String.format("&c%sFailed to check for an update on RestAPI!", PREFIXC));
					}
					updateCheckCounter = updateCheckCounter + 1;
					if(connection != null) {
						try {
							connection.disconnect();
						}catch(Throwable ignore) {}
					}
				}
			});
		}
		
	    /**
	     * Primary check against the SpigotMC legacy update endpoint, which returns the latest
	     * version string as its response body.
	     */
	    private void checkUpdate() {
	        if(resourceID == null || resourceID.isEmpty())return;
	        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
				HttpsURLConnection connection = null;
	            try {
	                connection = (HttpsURLConnection) new URL(String.format("https://api.spigotmc.org/legacy/update.php?resource=%s", resourceID)).openConnection();
	                int timeout = 1250;
	                connection.setConnectTimeout(timeout);
	                connection.setReadTimeout(timeout);
	                String version = plugin.getDescription().getVersion();
	                // A null first line makes equals throw a NullPointerException, which is
	                // handled in the catch block like any other failure.
	                String latestVersion = new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();
	                LocalUtils.logp("Checking for updates...");
	                if(!latestVersion.equals(version)) {
						updateFound = new UpdateFound(latestVersion, resourceID);
						LocalUtils.logp(String.format("&aNew version available: %s", latestVersion));
						LocalUtils.logp("&aPlease download the latest version to get support!");
						LocalUtils.logp(String.format("&aDownload: https://www.spigotmc.org/resources/%s/", resourceID));
	                }else {
						updateFound = null;
						if(updateCheckCounter%3==0) LocalUtils.logp("&ePlugin up-to-date! You have the latest version!");
	                }
	                try {
	                    connection.disconnect();
	                }catch(Throwable ignore) {}
					updateCheckCounter = updateCheckCounter + 1;
	            }catch(Throwable ignore) {
					if(BetterBackpacks.getInstance().debugMode) {
						LocalUtils.log(String.format("&c%sFailed to check for an update on SpigotMC. Error: %s", PREFIXC, ignore.getMessage()));
						LocalUtils.log(String.format("&c%sAttempting RestAPI..", PREFIXC));
					}
					if(connection != null) {
						try {
							connection.disconnect();
						}catch(Throwable ignoreAgain) {}
					}
					// Every failure of the primary check, including timeouts and bad responses,
					// hands over to checkSafeUpdate, which schedules its own async task.
					checkSafeUpdate();
	            }
	        });
	    }
	    
	    /**
	     * Repeats asynchronously and cancels itself once the plugin is disabled, so no check runs
	     * after shutdown.
	     */
	    private void startChecking() {
	    	new BukkitRunnable() {
				@Override
				public void run() {
					if(!plugin.isEnabled()) {
						cancel();
						return;
					}
					checkUpdate();
				}
			}.runTaskTimerAsynchronously(plugin, ThreadLocalRandom.current().nextInt(5)*10, 86400000);
	    }
	    
	    /**
	     * Inner, non-static class: it reads the enclosing Updater's updateFound and
	     * notificationMessage, and registers itself on construction.
	     */
	    public class UpdateJoinListener implements Listener {
	    	private JavaPlugin plugin;
	    	private String notifyPermission;
	    	
			public UpdateJoinListener(JavaPlugin plugin, @Nullable String notifyPermission) {
				this.plugin = plugin;
				// A null permission or "none" in any letter case disables permission-based
				// notification, leaving only ops notified.
				this.notifyPermission = (notifyPermission == null || notifyPermission.equalsIgnoreCase("none")) ? null : notifyPermission;
				plugin.getServer().getPluginManager().registerEvents(this, plugin);
			}

			@EventHandler
			public void onJoinUpdate(PlayerJoinEvent event) {
				// Nothing is sent until a check has set updateFound. A later up-to-date check
				// resets it to null and stops notifications.
				if(updateFound == null) return;
				if(event.getPlayer().isOp() || (notifyPermission != null && event.getPlayer().hasPermission(notifyPermission))) {
					// Expands {NEWLINE} into a line break and {CURRENT}, {NEW} and {LINK} into the
					// running version, the found version and the history URL.
					event.getPlayer().sendMessage(notificationMessage.replace("{NEWLINE}","\n").replace("{CURRENT}", plugin.getDescription().getVersion())
							.replace("{NEW}", updateFound.getNewVersion())
							.replace("{LINK}", updateFound.getDownloadLink()));
				}
			}
	    }
		
		/**
		 * Snapshot of one detected update; the download link is built from the stored resource ID
		 * on each call.
		 */
		public class UpdateFound {
			private final String RESPECT_MY_WORK = "%%__USER__%%";
			private String newVersion, resourceID;
			
			public UpdateFound(String newVersion, String resourceID) {
				this.newVersion = newVersion;
				this.resourceID = resourceID;
			}
			
			public String getNewVersion() {
				return newVersion;
			}
			
			public String getDownloadLink() {
				return String.format("https://www.spigotmc.org/resources/%s/history", resourceID);
			}
		}
	}

	/**
	 * Accessors a main plugin class exposes for shared helpers: plugin utilities, file manager,
	 * Bukkit plugin and main instance.
	 */
	public interface AlonsoPlugin {
		PluginUtils getPluginUtils();
		FileManager getFiles();
		JavaPlugin getPlugin();
		BetterBackpacks getMain();
	}
}
