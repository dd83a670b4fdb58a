package game;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs game.STA in MicroEmulator, headless, in this JVM (the emulator's state is static: one MIDlet
 * a JVM, so each test class that starts it runs in its own fork), presses its keys and reads the
 * game's static fields through the MIDlet's own class loader.
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private Phone() {
	}

	/** Starts the MIDlet; extra arguments go to the emulator before the class name. */
	public static void start(String... extra) {
		System.setProperty("java.awt.headless", "true");
		String[] args = new String[extra.length + 3];
		args[0] = "--logCallLocation";
		args[1] = "false";
		System.arraycopy(extra, 0, args, 2, extra.length);
		args[args.length - 1] = "game.STA";
		Headless.main(args);
		waitFor("the MIDlet shows a screen", 10000, () -> MIDletBridge.getMIDletAccess() != null
				&& display().getCurrent() != null);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** A key press held for a few frames, then released. */
	public static void press(int key) {
		hold(key, 250);
	}

	public static void hold(int key, int millis) {
		display().keyPressed(key);
		sleep(millis);
		display().keyReleased(key);
		sleep(200);
		// a frame that starts a sound can take a second or two in the emulator: let it end
		try {
			repainted();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the condition holds, or fails the test with the message. */
	public static void waitFor(String what, int millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for: " + what);
			sleep(50);
		}
	}

	/** Presses the key again and again until the condition holds, as a user would. */
	public static void pressUntil(String what, int key, int millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out pressing " + key + " for: " + what);
			press(key);
		}
	}

	/** Waits until the display has painted twice. */
	public static void repainted() throws InterruptedException {
		final CountDownLatch latch = new CountDownLatch(1);
		display().getDisplay().callSerially(() -> display().getDisplay().callSerially(latch::countDown));
		latch.await(5, TimeUnit.SECONDS);
	}

	static Class<?> gameClass(String name) {
		try {
			return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> c, String name) {
		for (Class<?> k = c; k != null; k = k.getSuperclass())
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		throw new AssertionError("no field " + name + " in " + c.getName());
	}

	/** A static field of a game class, as the running game sees it. */
	public static Object get(String className, String name) {
		try {
			return field(gameClass(className), name).get(null);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** A field of a game object. */
	public static Object get(Object target, String name) {
		try {
			return field(target.getClass(), name).get(target);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** Puts a record in the record store as an earlier run left it (after start, before the game reads it). */
	public static void storeRecord(String name, byte[] record) throws Exception {
		javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
		store.addRecord(record, 0, record.length);
		store.closeRecordStore();
	}

	/** Sets a field of a game object (a class name for a static field). */
	public static void set(Object target, String name, Object value) {
		try {
			if (target instanceof String)
				field(gameClass((String) target), name).set(null, value);
			else
				field(target.getClass(), name).set(target, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** Calls a method of a game object by name and argument count (a class name for a static method). */
	public static Object call(Object target, String name, Object... args) {
		boolean isStatic = target instanceof String;
		Class<?> start = isStatic ? gameClass((String) target) : target.getClass();
		for (Class<?> k = start; k != null; k = k.getSuperclass())
			for (java.lang.reflect.Method m : k.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length)
					try {
						// a method handle: Method.invoke would soon make an accessor class in the
						// MIDlet's class loader, which cannot load it
						m.setAccessible(true);
						java.lang.invoke.MethodHandle handle = MethodHandles.lookup().unreflect(m);
						return (isStatic ? handle : handle.bindTo(target)).invokeWithArguments(args);
					} catch (Throwable e) {
						throw new AssertionError(e);
					}
		throw new AssertionError("no method " + name + " in " + start.getName());
	}

	/** Runs the code on the display's event thread, between two paints, and waits for it. */
	public static void serially(Runnable code) throws InterruptedException {
		final CountDownLatch latch = new CountDownLatch(1);
		final Throwable[] failure = new Throwable[1];
		display().getDisplay().callSerially(() -> {
			try {
				code.run();
			} catch (Throwable e) {
				failure[0] = e;
			}
			latch.countDown();
		});
		latch.await(5, TimeUnit.SECONDS);
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
	}

	/** A new game object, made by the constructor that takes the arguments' types (byte and int as such). */
	public static Object make(String className, Object... args) {
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++)
			types[i] = args[i] instanceof Byte ? byte.class : int.class;
		try {
			return MethodHandles.lookup().unreflectConstructor(gameClass(className).getConstructor(types))
					.invokeWithArguments(args);
		} catch (Throwable e) {
			throw new AssertionError(e);
		}
	}

	public static int getInt(String className, String name) {
		return ((Number) get(className, name)).intValue();
	}

	public static int getInt(Object target, String name) {
		return ((Number) get(target, name)).intValue();
	}

	/** The running engine (app.game.GameScreen.engine). */
	public static Object engine() {
		return get("app.game.GameScreen", "engine");
	}

	/** The engine's StageScreen. */
	public static Object stage() {
		return get(engine(), "stage");
	}

	/** The engine's current state (GameEngine.state). */
	public static int state() {
		return getInt("game.GameEngine", "state");
	}

	/** Saves what the phone shows as a PNG. */
	public static void screenshot(File file) throws Exception {
		J2SEMutableImage image = (J2SEMutableImage) DeviceImpl.getEmulatorContext().getDisplayComponent()
				.getDisplayImage();
		file.getParentFile().mkdirs();
		ImageIO.write((java.awt.image.RenderedImage) image.getImage(), "png", file);
	}
}
