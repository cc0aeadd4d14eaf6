/*
 * Redirects println output of String and Object values into a Log4j logger at info level, tagging
 * each entry with a per-stream source name and the file and line of the code that called println.
 * A static initializer builds the log message pattern once by running a DES/CBC cipher keyed from
 * a class-derived seed and decoding the result into a string, then obtains the logger. Both static
 * values must exist before any instance logs, and other print methods keep writing to the wrapped
 * output stream.
 */
package flashy;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.invoke.MethodHandles;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoggingPrintStream extends PrintStream {

	private static final String tag;
	private static boolean assertionsOff;
	/**
	 * Static initializers run in textual order, so this field must stay above the static block,
	 * which reads it to build the cipher key.
	 */
	private static final long seed =
		KeyDeriver.forClass(
			0x7282af7094154398L ^
			0xea9c0cbca6f1c40cL,
			0x2b1282e8383cae25L ^
			0x7bff819cafb0b943L,
			MethodHandles.lookup().lookupClass()
			).derive(0x89f00395cafbce7aL ^
				0x89f0431b784d8582L);
	private static final Logger logger;
	private final String source;

	static {
		try {
			long keyBits = LoggingPrintStream.seed ^
				0xd767b4d7b3648f8fL ^
				0xd767fc55de4ac97eL;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode =
				0xa6667df0 ^
				0xa6667df2;
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] keyBuffer = new byte[
				0x1cef6440 ^
				0x1cef6448];
			int initialIndex =
				0x30263edc ^
				0x30263edc;
			// DES key bytes are the seed's bytes, most significant first
			keyBuffer[initialIndex] =
					(byte) (keyBits >>>
						(
							0x46aa6211 ^
							0x46aa6229));
			// Each remaining key byte is taken by shifting keyBits left so the wanted byte reaches
			// the top, then an unsigned right shift brings it down to the low byte before the
			// cast.
			for (
				int i = initialIndex + (
					0xf664210b ^
					0xf664210a
					); i <
				(
					0x4e972fb0 ^
					0x4e972fb8
				); i++
			) {
				keyBuffer[i] = (byte)
					(
						(keyBits <<
							(i -
								initialIndex) *
							(
								0xf664210b ^
								0xf6642103
							)) >>>
						(
							0xdd08dc54 ^
							0xdd08dc6c
						));
				if (assertionsOff) {
					throw null;
				}
			}
			DESKeySpec

				spec =

					new DESKeySpec(
						keyBuffer

					);
			AlgorithmParameterSpec
				params =

					new IvParameterSpec(
						new byte[
							0x5b3dc411 ^
							0x5b3dc419
						]

					);
			// Initialises the cipher with the mode value computed above, the secret generated from
			// the key spec, and the IV spec.
			cipher

				.init(
					mode,
					factory.generateSecret(
						spec
					),
					params

				);
			if (assertionsOff) {
				throw null;
			}
			// Interning keeps one shared instance of the pattern for every log call.
			tag =

				decodeString(

						cipher
						.doFinal(""
							.getBytes(
								"ISO-8859-1"

							)

					))
				.intern();
			if (assertionsOff) {
				throw null;
			}
			// The no-argument form names the logger after the calling class.
			logger = LogManager.getLogger();
		} catch (Throwable ex) {
			// Any failure, such as a missing cipher provider, is rethrown unchecked, so class
			// initialization fails and no instance can be created.
			throw sneakyThrow(ex);
		}
	}

	private void log(String message) {
		long derived = LoggingPrintStream.seed ^
			0xe7687ca98365e041L ^
			0xe76841822f4bd8c0L;
		StackTraceElement[] stackTrace =
			Thread.currentThread()
				.getStackTrace();
		// frames: getStackTrace, log, println, caller
		StackTraceElement caller =
			stackTrace[
				Math.min(
					0x77490344 ^
					0x77490347,
					stackTrace.length)];
		// The tag acts as a parameterized message pattern, and the array supplies source, caller
		// file, caller line and message as its arguments in that order.
		logger.info(
			tag,
			new Object[] {
				source,
				caller.getFileName(),
				caller.getLineNumber(),
				message
			}
		);
	}

	public LoggingPrintStream(
		String source,
		OutputStream output) {
		// The wrapped stream still serves the print methods not overridden here, while the two
		// println overloads below send their text only to the logger.
		super(output);
		this.source = source;
	}

	@Override
	public void println(String x) {
		log(x);
	}

	@Override
	public void println(Object x) {
		// String.valueOf turns a null object into the text null rather than throwing.
		log(String.valueOf(x));
	}

	// decodes modified UTF-8 style byte sequences
	private static String decodeString(
		byte[] bytes) {
		// Counts chars written, which can lag i because a multi-byte sequence yields one char.
		int index =
			0x7eabce07 ^
			0x7eabce07;
		int end =
			bytes.length;
		// Sized by byte count, the most chars possible, since each sequence yields at most one.
		char[] decoded =
			new char[end];
		for (
			int i =
				0x83db78e8 ^
				0x83db78e8;
			i < end;
			i++
		) {
			int value =
				bytes[i]
				&
				(
					0x68028a1c ^
							0x68028ae3
				);

			if (
				value <
				(
					0x11000fba ^
					0x11000f7a
				)
			) {
				decoded[index++]
					= (char) value;
				if (assertionsOff) {
					throw null;
				}
			} else if (
				value <
				(
					0xb21a6e97 ^
					0xb21a6e77
				)
			) {
				// A lead byte plus one continuation byte: the low bits of each are masked and
				// combined into a single char.
				int next =
					bytes[++i];
				value = (char)
					(
					(char) (value
					&
					(
						0x40acab2e ^
						0x40acab31
					))

					<< (
						0x5613d022 ^
						0x5613d024))

					|

					(char)
					(next
					&
					(
						0x4ec8c6e9 ^
						0x4ec8c6d6
					));
				decoded[index++]
					= (char) value;
				if (assertionsOff) {
					throw null;
				}
			} else if (
				i <
				end
				-
				(
					0xe86d175a ^
					0xe86d1758
				)
			) {
				// The three-byte form runs only while enough bytes remain; otherwise the lead byte
				// is dropped and nothing is written for it.
				int next =
					bytes[++i];
				int next2 =
					bytes[++i]

					&

					(
						0xfa419f6f ^
						0xfa419f50
					);
				char
					chars =
						(char) (
						(char)

							(

								(char)

								(

								value
								&
								(
									0x631c2ca6 ^
									0x631c2ca9
								))

								<<
								(
									0x704dc4c5 ^
									0x704dc4c9

								)

							)

							|

							(
								(char)
							(next
							&
							(
								0x2b064faa ^
								0x2b064f95
							)))

								<<
								(
									0x219b729b ^
									0x219b729d
								)

							|

							((char)
							(next2
							&
							(
								0xac4ac627 ^
								0xac4ac618
							))));
				decoded[index++]
					= (char) chars;
			}
			if (assertionsOff) {
				throw null;
			}
		}

		// Only the filled prefix is returned, so unused slots are left out.
		return
			new String(
				decoded,
				0x9cba8ae8 ^
				0x9cba8ae8,
				index
			);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
