/*
 * Holds one animated sprite as a list of frames, each an array of mip-level pixel arrays, and
 * steps through them on a timeline of frame indices and tick durations. loadFrames slices a
 * vertical strip of images into frames, buildTextures turns each frame into a mip chain, and tick
 * uploads the current frame or, between frame switches, a color blend of the current and the next
 * frame. Geometry is kept as normalized bounds, with conversions to a 16-unit grid and to source
 * pixels. Most setters and loaders forward to an optional linked copy in next. The static tail
 * resolves the text used in error messages, crash details, toString labels and type keys from a
 * DES-encrypted table through lazily linked call sites.
 */
package flashy;

import com.google.common.collect.Lists;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class AnimatedSprite {
	/**
	 * Raw list; each element is an int[][] whose row i holds the ARGB pixels of mip level i, or
	 * null for a frame index no cell referenced.
	 */
	protected List frames = Lists.newArrayList();
	protected int width;
	protected int height;
	/**
	 * Per-frame cells: indexAt gives the frame to show at a timeline position and valueAt its
	 * duration in ticks. It stays null when loadFrames gets no CellRow, and tick and
	 * interpolateFrames need it set.
	 */
	private CellRow timeline;

	/**
	 * Normalized bounds written by setBounds (or copied by copyStateFrom), each inset slightly
	 * from the exact cell edge.
	 */
	private float left;
	private float right;
	private float top;
	private float bottom;
	protected boolean mirrored;
	protected int offsetX;
	protected int offsetY;
	protected int currentFrame;
	protected int elapsedTicks;
	private final String name;
	/**
	 * Stays -1 until setZIndex is called.
	 */
	private int zIndex = -1;

	/**
	 * The smaller of left/right and of top/bottom, recomputed by setBounds; toSourcePixelX and
	 * toSourcePixelY measure from these.
	 */
	public float minX;
	public float minY;

	/**
	 * A negative value means no texture is allocated: uploadTexture allocates only while it is
	 * negative, and releaseTexture sets it back to -1.
	 */
	public int textureId = -1;

	/**
	 * Optional linked copy. The public constructor creates it only when sprite linking is enabled,
	 * and geometry, frame and load calls are forwarded to it. The copy comes from the private
	 * constructor, which never sets next, so the chain is at most two sprites long.
	 */
	public AnimatedSprite next = null;
	/**
	 * Computed once at class initialization; every method here that needs a key XORs this seed
	 * with a constant of its own.
	 */
	private static final long seed = CachedNode.combine(0xd8956d1f6cb311baL ^ 0x5b550fe4b541d13fL, 0x171f6a9c0eb2f74eL ^ 0xa2f03959c4977248L, MethodHandles.lookup().lookupClass()).findNext(0x5a5c054dc7815fdeL ^ 0x5a5c254154bc7968L);
	/**
	 * encryptedStrings holds the ciphertext for each slot, one char per byte; decryptedStrings
	 * caches each slot's plaintext once decrypt has produced it.
	 */
	private static final String[] encryptedStrings;
	private static final String[] decryptedStrings;
	/**
	 * Cipher objects per thread, keyed by thread id, so decrypt builds them at most once per
	 * thread.
	 */
	private static final Map threadCache;
	private static final String nameKey;
	/**
	 * createSprite compares resource names against typeKeyO and typeKeyP; the static initializer
	 * sets both and the public setters can replace them.
	 */
	private static String typeKeyO;
	private static String typeKeyP;
	/**
	 * Scratch image reused by interpolateFrames so that blending does not allocate on every tick;
	 * it is resized when the mip count changes.
	 */
	protected int[][] blendBuffer;
	public boolean smooth;
	public int quality;
	public int atlasWidth;
	public int atlasHeight;
	public int mipmapLevel;
    public int sourceWidth;
    public int sourceHeight;

	/**
	 * Builds the linked copy: it shares the name, turns smoothing on, and leaves next null so
	 * nothing further is chained.
	 */
	private AnimatedSprite(AnimatedSprite animatedsprite) {
		this.name = animatedsprite.name;
		this.smooth = true;
	}

	protected AnimatedSprite(String name) {
		this.name = name;
		// The linked copy is created here and only here, so whether a sprite has one is fixed at
		// construction.
		if(GameContext.isSpriteLinkingEnabled()) { 
			this.next = new AnimatedSprite(this);
		}
	}

	public String getName() {
		return this.name;
	}

	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
	}

	public int getZIndex() {
		return this.zIndex;
	}

	/**
	 * The inset is 0.01 divided by the source size. Example: sourceWidth 256, offsetX 16, width 16
	 * gives sizeScaleX about 0.000039, left about 0.0625 + 0.000039 and right about 0.125 -
	 * 0.000039. width and height must already be set, since right and bottom use them.
	 */
	public void setBounds(int sourceWidth, int sourceHeight, int offsetX, int offsetY, boolean mirror) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.mirrored = mirror;
		float sizeScaleX = (float)(0.009999999776482582D / sourceWidth);
		float sizeScaleY = (float)(0.009999999776482582D / sourceHeight);
		this.left = ((float)offsetX / (float)sourceWidth) + sizeScaleX;
		this.right = ((float)(offsetX + this.width) / (float)sourceWidth) - sizeScaleX;
		this.top = ((float)offsetY / (float)sourceHeight) + sizeScaleY;
		this.bottom = ((float)(offsetY + this.height) / (float)sourceHeight) - sizeScaleY;
		// The mirror flag is only stored and does not enter the bounds computation, so minX is the
		// smaller bound whichever order left and right end up in.
		this.minX = Math.min(this.left, this.right);
		this.minY = Math.min(this.top, this.bottom);
		// The linked copy receives its own width and height as the source size with zero offsets,
		// so its bounds cover nearly the whole 0..1 range.
		if(this.next != null) {
			this.next.setBounds(this.width, this.height, 0, 0, false);
		}
	}

	/**
	 * Forwarding keeps the linked copy the same size, which the setBounds call on next depends on.
	 */
	public void setWidth(int width) {
		this.width = width;
		if(this.next != null) {
			this.next.setWidth(this.width);
		}
	}

	public void setHeight(int height) {
		this.height = height;
		if(this.next != null) {
			this.next.setHeight(this.height);
		}
	}

    public int getWidth2() {
        return this.width;
    }

    public int getHeight2() {
        return this.height;
    }

	/**
	 * Copies offsets, size, mirror flag and the four bounds. minX, minY, sourceWidth and
	 * sourceHeight are not among the copied fields, so the source-pixel conversions keep this
	 * sprite's own values.
	 */
	public void copyStateFrom(AnimatedSprite animatedsprite) {
		this.offsetX = animatedsprite.offsetX;
		this.offsetY = animatedsprite.offsetY;
		this.width = animatedsprite.width;
		this.height = animatedsprite.height;
		this.mirrored = animatedsprite.mirrored;
		this.left = animatedsprite.left;
		this.right = animatedsprite.right;
		this.top = animatedsprite.top;
		this.bottom = animatedsprite.bottom;
		// The linked copy is not given the copied bounds; it gets fresh full-range bounds over the
		// copied size instead.
		if(this.next != null) {
			this.next.setBounds(this.width, this.height, 0, 0, false);
		}
	}

	public int getOffsetX() {
		return this.offsetX;
	}

	public int getOffsetY() {
		return this.offsetY;
	}

	public float getLeft() {
		return this.left;
	}

	public float getRight() {
		return this.right;
	}

	public float getTop() {
		return this.top;
	}

	public float getBottom() {
		return this.bottom;
	}

	/**
	 * Only a call made while textureId is negative takes the current texture id and allocates
	 * storage of the sprite's size with the quality value. A later call reuses the stored id until
	 * releaseTexture resets it.
	 */
	public void uploadTexture() {
		if(this.textureId < 0) {
			this.textureId = TextureUtil.currentTextureId();
			TextureUtil.allocateTexture(this.textureId, this.quality, this.width, this.height);
			GameResources.applyAnisotropicFilter();
		}
		GameResources.deleteTexture(this.textureId);
	}

	public void releaseTexture() {
		if(this.textureId >= 0) {
			TextureUtil.unbindTexture(this.textureId);
			this.textureId = -1;
		}
	}

	/**
	 * Maps a coordinate measured from minX onto source pixels. Example: minX 0.5, f 0.75,
	 * sourceWidth 256, width 16 gives 0.25 * 16 = 4.
	 */
	public float toSourcePixelX(float f) {
		return (f - this.minX) * ((float)this.sourceWidth / (float)this.width);
	}

	public float toSourcePixelY(float f) {
		return (f - this.minY) * ((float)this.sourceHeight / (float)this.height);
	}

	/**
	 * Maps a position on a 16-unit grid linearly between left and right: 0 gives left, 8 the
	 * midpoint, 16 right.
	 */
	public float fromUnitsX(double d) {
		return this.left + (this.right - this.left) * (float)d / 16.0F;
	}

	public float fromUnitsY(double d) {
		return this.top + (this.bottom - this.top) * ((float)d / 16.0F);
	}

	/**
	 * Inverse of fromUnitsX: left maps to 0 and right maps to 16.
	 */
	public double toUnitsX(float f) {
		return (double)((f - this.left) / (this.right - this.left) * 16.0F);
	}

	public double toUnitsY(float f) {
		return (double)((f - this.top) / (this.bottom - this.top) * 16.0F);
	}

	/**
	 * Advances one tick. When the current cell's duration is reached, it moves to the next
	 * timeline position, wrapping around, and uploads the new frame. Otherwise, if the timeline is
	 * enabled, it uploads a blend of the current and next frames. A timeline must be set
	 * (hasTimeline true) before this is called.
	 */
	public void tick() {
		this.elapsedTicks += 1;
		if(this.elapsedTicks >= this.timeline.valueAt(this.currentFrame)) {
			int previousValue = this.timeline.indexAt(this.currentFrame);
			// A timeline with no cells wraps over the frame list size instead. Example: 4 frames
			// and an empty timeline give positions 0, 1, 2, 3, 0.
			int frameCount = this.timeline.getSize() == 0?this.frames.size():this.timeline.getSize();
			// Resetting elapsedTicks to 0 starts the next cell's duration from scratch.
			this.currentFrame = (this.currentFrame + 1) % frameCount;
			this.elapsedTicks = 0;
			int currentValue = this.timeline.indexAt(this.currentFrame);
			boolean doBlur = false;
			boolean smoothShifting = this.smooth;
			// Uploads only when the shown frame index actually changes and lies inside the frame
			// list. A cell index that is negative or too large uploads nothing and leaves the
			// previous image in place.
			if(previousValue != currentValue && currentValue >= 0 && currentValue < this.frames.size()) {
				TextureUtil.uploadMipLevels((int[][])this.frames.get(currentValue), this.width, this.height, this.offsetX, this.offsetY, doBlur, smoothShifting);
			}
		} else if(this.timeline.isEnabled()) {
			this.interpolateFrames();
		}
	}

	private void interpolateFrames() {
		// progress is the weight of the current frame and falls as the cell's time runs out.
		// Example: duration 4 and elapsedTicks 1 give 1 - 1/4 = 0.75.
		double progress = 1.0D - (double)this.elapsedTicks / (double)this.timeline.valueAt(this.currentFrame);
		int prevFrame = this.timeline.indexAt(this.currentFrame);
		int frameCount = this.timeline.getSize() == 0?this.frames.size():this.timeline.getSize();
		// The next frame is the one at the following timeline position, with the same wrap rule as
		// tick.
		int nextFrame = this.timeline.indexAt((this.currentFrame + 1) % frameCount);
		// Nothing is blended when both positions show the same frame or the next index falls
		// outside the frame list.
		if(prevFrame != nextFrame && nextFrame >= 0 && nextFrame < this.frames.size()) {
			int[][] prevImage = (int[][])this.frames.get(prevFrame);
			int[][] nextImage = (int[][])this.frames.get(nextFrame);
			// The buffer is rebuilt only when the number of mip levels differs; an existing row is
			// reused as long as it is non-null.
			if(this.blendBuffer == null || this.blendBuffer.length != prevImage.length) {
				this.blendBuffer = new int[prevImage.length][];
			}

			for(int i = 0; i < prevImage.length; ++i) {
				int nextRGB;
				int prevRGB;
				if(this.blendBuffer[i] == null) {
					this.blendBuffer[i] = new int[prevImage[i].length];
				}

				// Levels missing from the next frame, or of a different length, are skipped, and
				// that row keeps whatever the buffer last held.
				if(i < nextImage.length && nextImage[i].length == prevImage[i].length) {
					for(int pixelIndex = 0; pixelIndex < prevImage[i].length; ++pixelIndex) {
						prevRGB = prevImage[i][pixelIndex];
						nextRGB = nextImage[i][pixelIndex];
						// Alpha is kept from the previous frame, the color channels are blended.
						this.blendBuffer[i][pixelIndex] = prevRGB & -16777216 | (int)((double)((prevRGB & 16711680) >> 16) * progress + (double)((nextRGB & 16711680) >> 16) * (1.0D - progress)) << 16 | (int)((double)((prevRGB & 65280) >> 8) * progress + (double)((nextRGB & 65280) >> 8) * (1.0D - progress)) << 8 | (int)((double)(prevRGB & 255) * progress + (double)(nextRGB & 255) * (1.0D - progress));
					}
				}
			}

			// Both flags are false here, while tick passes the smooth field for a real frame
			// switch.
			TextureUtil.uploadMipLevels(this.blendBuffer, this.width, this.height, this.offsetX, this.offsetY, false, false);
		}
	}

	/**
	 * After setFrames the linked copy may hold the very same list, in which case the second clear
	 * finds it already empty.
	 */
	public void clearFrames() {
		this.frames.clear();
		if(this.next != null) {
			this.next.clearFrames();
		}
	}

    /**
     * Pads the list with nulls until frameIndex is a valid position. Example: size 2 and
     * frameIndex 4 add three nulls, giving size 5. When the list is shared with next, the
     * forwarded call finds it already long enough.
     */
    private void growFrames(int frameIndex) {

        if (frames.size() <= frameIndex) {
            for (int i = frames.size(); i <= frameIndex; ++i) {
                frames.add(null);
            }
        }

        if (next != null) {
            next.growFrames(frameIndex);
        }
    }

    /**
     * Rebuilds frames and timeline from a mip chain of images, where element i is level i of one
     * vertical strip of square frames. bufferedImages must be non-empty and element 0 non-null,
     * since it fixes the base size. Any level may be null and then stays null.
     */
    public void loadFrames(BufferedImage[] bufferedImages, CellRow cellrow) throws IOException {
        // Per-call key that selects this method's entries in the string table.
        long key = seed ^ (0x1003147bb43bf64fL ^ 0x1003262ce6d3e2e8L);
        // reset runs first so that no frame or timeline from an earlier load survives, even when a
        // check below throws.
        reset();
        int sourceWidth = bufferedImages[0].getWidth();
        int sourceHeight = bufferedImages[0].getHeight();
		this.width = sourceWidth;
		this.height = sourceHeight;

		int[][] allPixelArrays = new int[bufferedImages.length][];

		BufferedImage bufferedImage;
		for(int i = 0; i < bufferedImages.length; ++i) {
			bufferedImage = bufferedImages[i];
			if(bufferedImage != null) {
				// Level i must be the base size shifted right by i. Example: a 16x64 base needs
				// level 2 to be exactly 4x16; any other size throws.
				if (i > 0 && (bufferedImage.getWidth() != sourceWidth >> i || bufferedImage.getHeight() != sourceHeight >> i)) {
					// Current bufferedImage dimension doesn't fit with the original image.
					throw new RuntimeException(String.format(mipSizeErrorFormat(-395952287 ^ -395957588, 0x8694b7183a6fba0L ^ 0x71e90b88721d49d0L ^ key), i, bufferedImage.getWidth(), bufferedImage.getHeight(), sourceWidth >> i, sourceHeight >> i));
				}
				allPixelArrays[i] = new int[bufferedImage.getWidth() * bufferedImage.getHeight()];
				// getRGB fills the array row by row as packed ARGB with stride equal to the width,
				// so one frame of a vertical strip occupies a contiguous run.
				bufferedImage.getRGB(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight(), allPixelArrays[i], 0, bufferedImage.getWidth());
			}
		}

        // Without cells the image must be square. The whole mip chain becomes a single frame, and
        // the timeline stays null.
        if (cellrow == null) {
            if (sourceHeight != sourceWidth) {
                throw new RuntimeException(aspectErrorMessage(-1698249035 ^ -1698235908, 0x2e25a5a2933c5719L ^ 0x4e1d1ca72cc14ffeL ^ key));
            }
            this.frames.add(allPixelArrays);
        } else {
            // A strip of square frames: example 16x64 gives 64 / 16 = 4 frames. Setting height to
            // width makes each frame square.
            int frameCount = sourceHeight / sourceWidth;
            this.height = this.width;
            // Explicit cells place each referenced frame at its own index. Indices no cell names
            // remain null, and the given CellRow becomes the timeline.
            if (cellrow.getSize() > 0) {
                Iterator indexIterator = cellrow.indexSet().iterator();

                while (indexIterator.hasNext()) {
                    int frameIndex = (Integer)indexIterator.next();

                    // An index beyond the strip would read past the pixel data in extractFrame, so
                    // it is rejected here with the index appended to the message.
                    if (frameIndex >= frameCount) {
                        throw new RuntimeException(frameIndexErrorMessage(-1721873823 ^ -1721865361, 0xeade3d1d3cb7d94eL ^ 0xe62b0f3035f0dffbL ^ key) + frameIndex);
                    }

                    growFrames(frameIndex);
                    this.frames.set(frameIndex, extractFrame(allPixelArrays, sourceWidth, this.height, frameIndex));
                }

                this.timeline = cellrow;
            } else {
                // Without explicit cells, every frame of the strip is used in order, each cell
                // built with -1 as its second argument.
                ArrayList cells = Lists.newArrayList();

                for (int i = 0; i < frameCount; ++i) {
                    this.frames.add(extractFrame(allPixelArrays, sourceWidth, this.height, i));
                    cells.add(new FrameCell(i, -1));
                }

                // The generated timeline takes the default value and the enabled flag from the
                // CellRow that was passed in.
                this.timeline = new CellRow(cells, this.width, this.height, cellrow.getDefaultValue(), cellrow.isEnabled());
            }
        }

        // Frames that are null, and every frame of a sprite whose name starts with the prefix from
        // the string table, skip color flattening.
        for (int i = 0; i < frames.size(); ++i) {
            int[][] frameImage = (int[][]) frames.get(i);
            if (frameImage == null || name.startsWith(flattenSkipPrefix(841910691 ^ 841923878, 0x28f49983371a94eeL ^ 0x9846e12baf587c3L ^ key))) {
                continue;
            }

            for (int mip = 0; mip < frameImage.length; ++mip) {
                flattenColors(frameImage[mip]);
            }
        }

        // The linked copy loads from the same images; its own reset gives it a separate list, so
        // its frames are extracted independently.
        if (this.next != null) {
            this.next.loadFrames(bufferedImages, cellrow);
        }
    }
    
	/**
	 * Replaces each non-null frame with the mip chain built from it with the given amount. Null
	 * entries are not carried over, so the new list has one entry per non-null frame, in the
	 * original order.
	 */
	public void buildTextures(int amount) {
		long key = seed ^ (0xfe1c968194f49b34L ^ 0xfe1c93c0f85385deL);
		ArrayList newFrames = Lists.newArrayList();

		for(int i = 0; i < this.frames.size(); ++i) {
			int[][] frameImage = (int[][])this.frames.get(i);
			if(frameImage != null) {
				try {
					newFrames.add(TextureUtil.buildMipLevels(amount, this.width, frameImage));
				} catch (Throwable t) {
					// A failure on any frame becomes a crash report naming the frame index and
					// carrying the frame data, and stops the whole build.
					ErrorReport report = ErrorReport.wrap(t, crashReportTitle(-1713959223 ^ -1713932367, 0x4e55559ff513f938L ^ 0x68a4259425d1adbfL ^ key));
					CrashCategory category = report.addFrame(crashCategoryName(1894518710 ^ 1894530282, 0x4ccebeda5605b460L ^ 0x2833ab1cb28aac2L ^ key));
					category.addDetail(frameIndexDetailKey(339109501 ^ 339115975, 0x81a225dda6ada6b1L ^ 0xfd062ac54f8592f7L ^ key), Integer.valueOf(i));
					category.addDetail(frameDataDetailKey(-1572180719 ^ -1572208038, 0x23bbdc6c9ca0a40dL ^ 0x43aa0682013e66b1L ^ key), new CallableAnimatedSpriteFrame(this, frameImage));
					throw new ReportedException(report);
				}
			}
		}

		// setFrames installs the new list on this sprite and the same list on the linked copy
		// before the copy's own build runs.
		this.setFrames(newFrames);
		if(this.next != null) {
			this.next.buildTextures(amount);
		}

	}

	/**
	 * Cuts frame index out of each mip level of a strip. Example: frameWidth and frameHeight 16 at
	 * level 1 give 8 * 8 = 64 ints, so frame 3 starts at offset 3 * 64 = 192. Null levels stay
	 * null.
	 */
	private static int[][] extractFrame(int[][] frame, int frameWidth, int frameHeight, int index) {
		int[][] targetBuffer = new int[frame.length][];

		for(int i = 0; i < frame.length; ++i) {
			int[] sourceBuffer = frame[i];
			if(sourceBuffer != null) {
				targetBuffer[i] = new int[(frameWidth >> i) * (frameHeight >> i)];
				System.arraycopy(sourceBuffer, index * targetBuffer[i].length, targetBuffer[i], 0, targetBuffer[i].length);
			}
		}

		return targetBuffer;
	}

	/**
	 * Stores the list reference itself and hands that same reference to the linked copy, so the
	 * two sprites share one list until one of them gets another.
	 */
	public void setFrames(List list) {
		this.frames = list;
		if(this.next != null) {
			this.next.setFrames(list);
		}

	}

    // Replaces mostly transparent pixels with the average color of the visible ones.
    private void flattenColors(int[] pixels) {
        // A null mip level, left by a missing image, is skipped.
        if (pixels == null) {
            return;
        }

        long colorSumR = 0L, colorSumG = 0L, colorSumB = 0L, totalPixels = 0L;

        for (int i = 0; i < pixels.length; ++i) {
            int pixel = pixels[i], alpha = pixel >> 24 & 255;

            // Only pixels with alpha of 16 or more count toward the average color.
            if (alpha >= 16) {
                int r = pixel >> 16 & 255, g = pixel >> 8 & 255, b = pixel & 255;
                colorSumR += r;
                colorSumG += g;
                colorSumB += b;
                ++totalPixels;
            }
        }

        // A level with no such pixel is left unchanged, which also avoids dividing by zero.
        if (totalPixels <= 0L) {
            return;
        }

        // The average carries no alpha bits, so every pixel it replaces ends up fully transparent.
        // Example: two visible pixels with red 100 and 200 give an average red of 150.
        int pixelAverageColor = ((int)(colorSumR / totalPixels) << 16)
                | ((int)(colorSumG / totalPixels) << 8)
                | ((int)(colorSumB / totalPixels));

        for (int i = 0; i < pixels.length; ++i) {
            int alpha = (pixels[i] >> 24) & 255;
            // The test is alpha of 16 or less, so a pixel with alpha exactly 16 both counts in the
            // average and is replaced.
            if (alpha <= 16) {
                pixels[i] = pixelAverageColor;
            }
        }
    }

	/**
	 * Clears the timeline, installs a fresh empty frame list, rewinds playback, and does the same
	 * on the linked copy, which gets its own list through its own setFrames call.
	 */
	private void reset() {
		this.timeline = null;
		this.setFrames(Lists.newArrayList());
		this.currentFrame = 0;
		this.elapsedTicks = 0;
		if(this.next != null) {
			this.next.reset();
		}

	}

    /**
     * Chooses the class from the resource's string form: an exact match with typeKeyO or typeKeyP
     * selects the matching subclass, and any other name gives a plain AnimatedSprite.
     */
    protected static AnimatedSprite createSprite(ResourceLocation resourceLocation) {
        String resPath = resourceLocation.toString();
        return typeKeyO.equals(resPath)?new SmoothedFrameComponent(resPath):(typeKeyP.equals(resPath)?new TurretRenderer(resPath):new AnimatedSprite(resPath));
    }

	public boolean hasTimeline() {
		return this.timeline != null;
	}

	public int getFrameCount() {
		return this.frames.size();
	}

	/**
	 * Returns the stored array itself, so changes to it change the frame.
	 */
	public int[][] getFrame(int index) {
		return (int[][])this.frames.get(index);
	}

    /**
     * This base class always answers false here and true in canAccept.
     */
    public boolean canReplace(ResourceManager3 gameResources, ResourceLocation resourcelocation) {
        return false;
    }

    public boolean canAccept(ResourceManager3 gameResources, ResourceLocation resourcelocation) {
        return true;
    }

    @Override
    public String toString() {
        // Per-call key that selects the label entries used below.
        long key = seed ^ (0xaacec7abc9b283edL ^ 0xaace85fb3093b00dL);
        // Builds name, frame count, mirror flag, offsets, size and bounds, each value preceded by
        // a label from the string table and the whole closed with a brace.
        return new StringBuilder(toStringPrefix(-2031896275 ^ -2031898009, 0xe99432d69e728054L ^ 0xaaa7fb0c89018bf2L ^ key)).append(this.name)
                .append('\'')
                .append(frameCountLabel(1302972093 ^ 1302982984, 0x28dd1f221574f663L ^ 0x734697f428cbc16eL ^ key))
                .append(this.frames.size())
                .append(mirroredLabel(-711813127 ^ -711788950, 0xb86e1e546865f7a0L ^ 0xf577b95e7f6096deL ^ key))
                .append(this.mirrored)
                .append(offsetXLabel(1146173838 ^ 1146186570, 0xf5c3b8a88e743d05L ^ 0xc2469c39c50b6f30L ^ key))
                .append(this.offsetX)
                .append(offsetYLabel(-413727643 ^ -413703682, 0xe59047d3238845aaL ^ 0xdda995defb9fa0c2L ^ key))
                .append(this.offsetY)
                .append(heightLabel(-888302405 ^ -888307384, 0xc4fb0048417644c3L ^ 0xe47585f5ed26d1c7L ^ key))
                .append(this.height)
                .append(widthLabel(1507627211 ^ 1507651399, 0xcd4ce62091584b96L ^ 0xb7df112e8b8d34f4L ^ key))
                .append(this.width)
                .append(leftLabel(1309112401 ^ 1309097774, 0xe02d693add1691acL ^ 0xa716b0d4f43e562aL ^ key))
                .append(this.left)
                .append(rightLabel(2093759620 ^ 2093776384, 0x70a51aaa78e43f5L ^ 0xf877ab75e950181L ^ key))
                .append(this.right)
                .append(topLabel(2065994600 ^ 2066004242, 0xa41f398ac474326eL ^ 0xd8a91401561998eaL ^ key))
                .append(this.top)
                .append(bottomLabel(602162294 ^ 602174406, 0x196cda0e6f5b316eL ^ 0x6aa481f8636e862cL ^ key))
                .append(this.bottom).append('}').toString();
    }

    /**
     * Returns the plaintext of one table slot, decrypting it with DES on the first request and
     * serving the cache afterwards. The slot is i XOR the low 15 bits of j XOR a constant, and j
     * itself is the DES key.
     */
    private static String decrypt(int i, long j) {
        try {
            int index = i ^ (int)(j & 0x7fffL) ^ 0x6fc0;
            if(decryptedStrings[index] == null) {
                Object[] ciphers;
                try {
                    // Cipher objects are not shared between threads, so each thread gets its own
                    // set, stored under its id.
                    Long threadId = Thread.currentThread().getId();
                    ciphers = (Object[])threadCache.get(threadId);
                    if(ciphers == null) {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        threadCache.put(threadId, ciphers);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/kN", e);
                }
                // The key bytes are j in big-endian order: byte k is bits 63-8k down to 56-8k.
                // Example: j = 0x0102030405060708 gives bytes 1, 2, 3, 4, 5, 6, 7, 8.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)((int)(j >>> 56));

                for(int k = 1; k < 8; ++k) {
                    keyBytes[k] = (byte)((int)(j << k * 8 >>> 56));
                }

                DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(desKeySpec);
                ((Cipher)ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)ciphers[2]);
                // ISO-8859-1 turns each stored char back into exactly one byte of ciphertext.
                byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
                // Cached so that later requests for the slot skip decryption.
                decryptedStrings[index] = decodeUtf(((Cipher)ciphers[0]).doFinal(encrypted));
            }

            return decryptedStrings[index];
        } catch (Throwable t) {
            // Passes any failure on unchecked through rethrow, so checked cipher exceptions need
            // no throws clause.
            throw rethrow(t);
        }
    }

	/**
	 * Type erasure turns the cast into a no-op, so a checked throwable escapes undeclared. The
	 * return type lets callers write throw rethrow(t) to end a branch.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
		throw (T) t;
	}

	// Links a string call site to a mutable site that later holds the decrypted constant.
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		// The site starts with the requested type and is pointed below at bootstrapConstant, with
		// lookup, site and name bound in front.
		MutableCallSite site = new MutableCallSite(type);
		try {
			// asCollector gathers the caller's arguments, an int and a long for every site made
			// here, into the Object[] that bootstrapConstant takes as carrier.
			MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
			Object[] arguments = new Object[3];
			arguments[0] = lookup;
			arguments[1] = site;
			arguments[2] = name;
			// explicitCastArguments adapts the handle's Object return type to the site's String
			// return type.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
		} catch (Exception e) {
			throw new RuntimeException("flashy/kN" + " : " + name + " : " + type.toString(), e);
		}
		return site;
	}

	/**
	 * Runs on a site's first invocation: it decrypts the slot chosen by the int and long in
	 * carrier, then retargets the site to a constant that ignores both arguments. Later
	 * invocations return the same string without calling decrypt.
	 */
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] carrier) {
		String value = decrypt(((Integer)carrier[0]).intValue(), ((Long)carrier[1]).longValue());
		MethodHandle target = MethodHandles.constant(String.class, value);
		Class[] droppedTypes = new Class[2];
		droppedTypes[0] = int.class;
		droppedTypes[1] = long.class;
		// dropArguments makes the constant handle accept the int and long still passed by callers,
		// keeping the site's type unchanged.
		site.setTarget(MethodHandles.dropArguments(target, 0, droppedTypes));
		return value;
	}

    /**
     * Resolves one table entry through the call site kept in slot 0. The first call links the site
     * through bootstrapHandle; a LinkageError during linking is stored so that every later call
     * rethrows it.
     */
    private static String nameKeyText(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact static type, and the String cast with the int and long
            // arguments matches decodeType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Finds bootstrap as a static method handle and keeps it in slot 1; a lookup failure is
     * converted to a LinkageError by failure and stored there as well.
     */
    private static MethodHandle bootstrapHandle() {
        MethodHandle handle;
        MethodHandle methodHandle;
        CallSiteLinker cell = CallSiteLinker.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(1, handle = MethodHandles.lookup().findStatic(AnimatedSprite.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                cell = CallSiteLinker.keep(1, null, CallSiteLinker.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                cell = CallSiteLinker.keep(1, null, linkageError);
            }
        }
        return methodHandle = (MethodHandle)cell.get();
    }

    /**
     * The shape of bootstrap: Lookup, String and MethodType in, CallSite out.
     */
    private static MethodType bootstrapType() {
        Class<?>[] arrclass= new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, arrclass);
    }

    /**
     * The shape of every string site: an int and a long in, a String out.
     */
    private static MethodType decodeType() {
        Class<?>[] arrclass= new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, arrclass);
    }

    /**
     * Same pattern as nameKeyText, using slot 2; its result becomes typeKeyO.
     */
    private static String typeKeyOText(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same pattern using slot 3; its result becomes typeKeyP.
     */
    private static String typeKeyPText(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Keeps the handle for bootstrapConstant in slot 4, with the same failure handling as
     * bootstrapHandle.
     */
    private static MethodHandle constantHandle() {
        MethodHandle handle;
        MethodHandle methodHandle;
        CallSiteLinker cell = CallSiteLinker.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(4, handle = MethodHandles.lookup().findStatic(AnimatedSprite.class, "", constantType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                cell = CallSiteLinker.keep(4, null, CallSiteLinker.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                cell = CallSiteLinker.keep(4, null, linkageError);
            }
        }
        return methodHandle = (MethodHandle)cell.get();
    }

    /**
     * Matches bootstrapConstant: Lookup, MutableCallSite, String and Object[] in, Object out.
     */
    private static MethodType constantType() {
        Class<?>[] arrclass= new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, arrclass);
    }

    /**
     * Slot 5; its text is the message for a non-square image loaded without cells.
     */
    private static String aspectErrorMessage(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 6; its text precedes the rejected frame index in loadFrames.
     */
    private static String frameIndexErrorMessage(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 7; its text is the name prefix that exempts a sprite from color flattening.
     */
    private static String flattenSkipPrefix(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 8; its text is the format for the mip size error, filled with level, actual size and
     * expected size.
     */
    private static String mipSizeErrorFormat(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slots 9 to 18 hold the labels that toString places before each field, in the same order as
     * the methods below.
     */
    private static String bottomLabel(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String topLabel(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String rightLabel(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String leftLabel(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String widthLabel(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String heightLabel(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(14, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String offsetYLabel(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(15, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String offsetXLabel(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(16, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String mirroredLabel(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(17, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String frameCountLabel(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(18, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 19; its text opens the toString output before the name.
     */
    private static String toStringPrefix(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(19, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slots 20 to 23 supply the crash report title, the category name and the two detail keys used
     * in buildTextures.
     */
    private static String crashReportTitle(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(20, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String crashCategoryName(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(21, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String frameIndexDetailKey(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(22, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String frameDataDetailKey(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(23, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * A write-once holder for either a linked value or the LinkageError that linking raised.
     */
    private static final class CallSiteLinker {
        /**
         * Twenty-four slots; every index from 0 to 23 is used by exactly one method of this class.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(24);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet keeps whichever holder was stored first, so when threads race, all of them
         * return the same holder.
         */
        static CallSiteLinker keep(int n, Object object, LinkageError linkageError) {
            CallSiteLinker callSiteLinker;
            cells.compareAndSet(n, null, new CallSiteLinker(object, linkageError));
            return (callSiteLinker = cells.get(n));
        }

        /**
         * A stored error is thrown on every call, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle and accepts only a CallSite whose target type equals the
         * MethodType passed as the third argument. Example: a site typed (int, long) to String
         * passes the check against decodeType.
         */
        static Object site(MethodHandle bootstrap, Object... arrobject) {
            Object callSite;
            try {
                Object value = bootstrap.invokeWithArguments(arrobject);
                if (value instanceof CallSite) {
                    if (((CallSite)(callSite = value)).getTarget().type().equals(arrobject[2])) return callSite;
                    throw new WrongMethodTypeException();
                }
                throw new ClassCastException();
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                // Errors pass through unchanged; any other throwable is wrapped in a
                // BootstrapMethodError.
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arrobject) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return ((MethodHandle)MethodHandles.identity((Class)arrobject[2])).invoke(bootstrap.invokeWithArguments(arrobject));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective failure into the matching LinkageError: a LinkageError cause is
         * returned as is, access, method and field failures map to their Error counterparts, and
         * anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)(reflectiveOperationException.getCause());
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The original cause is attached, or the exception itself when it has no cause.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Same unchecked pass-through as rethrow, for the call-site methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    // Decrypts the string table and resolves the static keys.
    static {
        try {
            // Key for the bulk table load; its bytes are laid out big-endian exactly as in
            // decrypt.
            long key = seed ^ (0xccbb2fb50d8e447L ^ 0xccbb3d047182f3bL);
            // Created before any string is resolved, because the key lookups at the end of this
            // block go through decrypt.
            threadCache = new HashMap<>(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(key >>> 56));

            for(int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
            }

            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Twenty-two slots, the same size as decryptedStrings.
            String[] strings = new String[22];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            // Length of the first chunk; every later chunk's length is read from the char that
            // follows the previous chunk.
            int chunkLength = 40;
            int position = -1;

            outer:
            while(true) {
                ++position;
                // The char just before each chunk is its length prefix, and ++position steps over
                // it.
                String chunk = data.substring(position, position + chunkLength);
                int state = -1;

                while(true) {
                    String decoded = decodeUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch(state) {
                        case 0:
                            strings[count++] = decoded;
                            // When data remains, the next length prefix is read at the position
                            // just past the chunk.
                            if((position += chunkLength) < dataLength) {
                                chunkLength = data.charAt(position);
                                break;
                            }

                            // The table is published before the three key lookups, because each
                            // lookup reaches decrypt, which reads encryptedStrings and
                            // decryptedStrings.
                            encryptedStrings = strings;
                            decryptedStrings = new String[22];
                            nameKey = nameKeyText(-235032907 ^ -235014529, 0xc629c1a986915bdeL ^ 0xf23296a5d630fb60L ^ key);
                            typeKeyO = typeKeyOText(-798955591 ^ -798950545, 0xdc9726dd64cc251L ^ 0x3c38c7ec6926e0L ^ key);
                            typeKeyP = typeKeyPText(-1815945584 ^ -1815956296, 0xbfaa5032d715b5a4L ^ 0xd2c2be9b1b62a7efL ^ key);
                            break outer;
                        default:
                            strings[count++] = decoded;
                            if((position += chunkLength) < dataLength) {
                                chunkLength = data.charAt(position);
                                continue outer;
                            }

                            // After the first source ends, decoding continues with a second source
                            // whose first chunk is 24 long. Its entries follow in the same array,
                            // and state 0 marks the second pass.
                            data = "";
                            dataLength = "".length();
                            chunkLength = 24;
                            position = -1;
                            break;
                    }

                    // Steps over the next length prefix and reads the following chunk, staying in
                    // the second pass.
                    ++position;
                    chunk = data.substring(position, position + chunkLength);
                    state = 0;
                }
            }
        } catch (Throwable t) {
            // Any failure here ends class initialization with the original throwable.
            throw rethrow(t);
        }

    }

    /**
     * Replaces the name that createSprite matches for the second subclass; it affects only sprites
     * created afterwards.
     */
    public static void setTypeKeyP(String name) {
		typeKeyP = name;
    }
    
    public static void setTypeKeyO(String name) {
		typeKeyO = name;
	}

	/**
	 * Decodes bytes in a UTF-8-like form. Bytes below 0xC0 become one char each, 0xC0 to 0xDF
	 * start a two-byte char, and higher bytes start a three-byte char. Example: 0xC3 0xA9 gives (3
	 * << 6) | 0x29 = 0xE9.
	 */
	private static String decodeUtf(byte[] bytes) {
		int count = 0;
		int length;
		// The output never has more chars than there are input bytes, so the byte count is enough.
		char[] chars = new char[length = bytes.length];
		int index = 0;

        while(index < length) {
            int value = 255 & bytes[index];
            if(value < 192) {
                chars[count++] = (char)value;
            } else if(value < 224) {
                char high = (char)((char)(value & 31) << 6);
                ++index;
                chars[count++] = (char)(high | (char)(bytes[index] & 63));
            } else if(index < length - 2) {
                char high = (char)((char)(value & 15) << 12);
                ++index;
                char middle = (char)(high | (char)(bytes[index] & 63) << 6);
                ++index;
                chars[count++] = (char)(middle | (char)(bytes[index] & 63));
            }
            ++index;
        }

        // Only the filled part of the buffer becomes the string.
        return new String(chars, 0, count);
	}
}
