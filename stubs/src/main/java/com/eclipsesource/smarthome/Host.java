// Stands in for the smart home platform that loads an app: it creates the app under e4 injection
// and sets each typed line "name=value" in its context, so that e4 calls the app again.
package com.eclipsesource.smarthome;

import com.eclipsesource.smarthome.core.actors.LockUnlockActor;
import com.eclipsesource.smarthome.core.actors.OnOffActor;
import com.eclipsesource.smarthome.core.state.Time;
import com.eclipsesource.smarthome.core.virtualState.StatePublisher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

public class Host {

	static final List<String> APPS = List.of("closenotification", "poweroff", "presence");

	static long minutes;

	public static void main(String[] args) throws Exception {
		if (args.length != 1 || !APPS.contains(args[0])) {
			System.out.println("Usage: Host " + String.join(" | ", APPS));
			System.exit(1);
		}
		IEclipseContext context = EclipseContextFactory.create();
		context.set("time", new Clock());
		context.set(StatePublisher.class, (name, value) -> System.out.println(name + " = " + value));
		ContextInjectionFactory.make(Class.forName("com.eclipsesource.apps.munich.office." + args[0] + ".App"), context);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] pair = line.trim().split("=", 2);
			try {
				if (pair.length < 2) {
					throw new IllegalArgumentException();
				} else if (pair[0].equals("wait")) {
					minutes += Long.parseLong(pair[1]);
					context.set("time", new Clock());
				} else {
					context.set(pair[0], parse(pair[0], pair[1]));
				}
			} catch (IllegalArgumentException e) {
				System.out.println("Cannot read: " + line);
			}
		}
	}

	static Object parse(String name, String text) {
		if (text.matches("\\[.*]|\\{.*}")) {
			String inner = text.substring(1, text.length() - 1).trim();
			String[] items = inner.isEmpty() ? new String[0] : inner.split(",");
			if (text.startsWith("[")) {
				List<Object> list = new ArrayList<>();
				for (String item : items) {
					list.add(parse(name + "[" + list.size() + "]", item.trim()));
				}
				return list;
			}
			Map<String, Object> map = new HashMap<>();
			for (String item : items) {
				String key = item.split(":")[0].trim();
				map.put(key, parse(name + "[" + key + "]", item.substring(item.indexOf(':') + 1).trim()));
			}
			return map;
		}
		switch (text) {
		case "true", "false":
			return Boolean.valueOf(text);
		case "on", "locked":
			return new Device(name, true);
		case "off", "unlocked":
			return new Device(name, false);
		default:
			throw new IllegalArgumentException(text);
		}
	}

	/** A switch or a lock: it keeps its state and prints each action with its name. */
	static class Device implements OnOffActor, LockUnlockActor {
		final String name;
		boolean state;

		Device(String name, boolean state) {
			this.name = name;
			this.state = state;
		}

		void set(boolean state, String action) {
			this.state = state;
			System.out.println(name + " " + action);
		}

		public boolean isOn() {
			return state;
		}

		public void turnOn() {
			set(true, "turned on");
		}

		public void turnOff() {
			set(false, "turned off");
		}

		public boolean isLocked() {
			return state;
		}

		public void lock() {
			set(true, "locked");
		}
	}

	/** Timers run on the host's minutes, which only pass on a line "wait=M". */
	static class Clock implements Time {
		static final Map<String, Long> DUE = new HashMap<>();

		public void startTimer(long duration, TimeUnit unit, String id) {
			DUE.put(id, minutes + unit.toMinutes(duration));
		}

		public boolean hasTimerFinished(String id) {
			return DUE.containsKey(id) && DUE.get(id) <= minutes;
		}

		public void cancelTimer(String id) {
			DUE.remove(id);
		}
	}
}
