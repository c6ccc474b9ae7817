/*
 * Starts MicroEmulator without a window inside the test JVM: a headless emulator context, the
 * default J2SE device and a record-store manager rooted in a given folder, then the MIDlet named
 * in the arguments. Keys go in through the device's J2SE input method after the button with that
 * key code is looked up. shutdown() disposes the emulator and cancels the input method's release
 * timer.
 */
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Timer;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.FileRecordStoreManager;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// Boots the suite in this JVM as org.microemu.app.Headless does, and presses its keys as the window does.
final class Emu {
	private Emu() {
	}

	// the record stores are files in the given folder, so that a save outlives a shutdown
	static void boot(final File records, String... args) {
		System.setProperty("java.awt.headless", "true");
		// The context gives the emulator a display with no UI, together with J2SE input, display
		// and fonts.
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			// Resources come from the current MIDlet's class, so paths resolve as they do for the
			// MIDlet itself.
			public InputStream getResourceAsStream(String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			// Every platform request is refused.
			public boolean platformRequest(String url) {
				return false;
			}
		};
		Common common = new Common(context);
		// Overriding getSuiteFolder puts every store in the given folder; GameTest passes a fresh
		// temporary folder for each test, so each test starts without a save.
		common.setRecordStoreManager(new FileRecordStoreManager() {
			protected File getSuiteFolder() {
				return records;
			}
		});
		// the return value only tells whether the fallback device was used
		common.initParams(new ArrayList(Arrays.asList(args)), new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		// Starts the MIDlet that the arguments name.
		common.initMIDlet(true);
	}

	/**
	 * Finds the device button by its key code; a code with no button throws, which fails the
	 * calling test.
	 */
	private static J2SEButton button(int keyCode) {
		for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
			J2SEButton button = (J2SEButton) e.nextElement();
			if (button.getKeyCode() == keyCode) {
				return button;
			}
		}
		throw new IllegalArgumentException("no button with key code " + keyCode);
	}

	static void press(int keyCode) {
		((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).buttonPressed(button(keyCode), '\0');
	}

	static void release(int keyCode) {
		((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).buttonReleased(button(keyCode), '\0');
	}

	static void shutdown() {
		// The input method is taken before dispose(), so its timer can still be reached
		// afterwards.
		InputMethod inputMethod = DeviceFactory.getDevice().getInputMethod();
		Common.dispose();
		try {
			// the input method's key-release timer is not stopped by dispose()
			Field field = J2SEInputMethod.class.getDeclaredField("keyReleasedDelayTimer");
			field.setAccessible(true);
			((Timer) field.get(inputMethod)).cancel();
		} catch (Exception e) {
			// A missing or changed field fails loudly rather than leaving the timer running.
			throw new IllegalStateException(e);
		}
	}
}
