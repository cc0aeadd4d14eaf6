/*
 * Animates a frame-based sprite whose displayed frame follows a target value with eased,
 * wrap-around motion. Each tick takes the target from the client world's interpolate(1.0F) result
 * when a world and player exist, or a random value when the world provider has no sky light. It
 * wraps the gap between target and current position into one cycle, and adds a damped step to
 * velocity and position. It then maps the position onto a frame index and uploads that frame only
 * when it differs from the one already shown.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class SmoothedFrameComponent extends AnimatedSprite {
   public static boolean assertionsOff;
   /**
    * Speed of the eased position, carried between ticks so motion keeps momentum and decays
    * smoothly.
    */
   private double velocity;
   private static final long key = CachedNode.combine(0xedaa798c7e3ba0ebL ^ 0xbe148705684ac2acL, 0xe96c33cfcd586aaeL ^ 0xf33e155fe0890d80L, MethodHandles.lookup().lookupClass()).findNext(0x492135ed7eba1ffcL ^ 0x4921acf8bf235e18L);
   /**
    * Position in cycle units; only its fractional part matters for frame selection, so it may
    * drift beyond [0, 1).
    */
   private double position;

   private static GameException passThrough(GameException e) {
      return e;
   }

   @Override
   public void tick() {
      long keyMask = key ^ (0xcad4a8fe7e9128e1L ^ 0xcad4ba84e363ec97L);
      boolean active = Flags.isActive();
      // With no frames there is nothing to show or index, and the size-based modulo below would
      // divide by zero.
      if (!this.frames.isEmpty()) {
         GameClient2 client = GameClient2.getInstance();
         // Stays 0.0 when the world or player check exits the block early; those exits also skip
         // the sky-light check.
         double target = 0.0D;
         withTarget: {
            if (active) {
               if (client.world == null) {
                  break withTarget;
               }
               if (assertionsOff) {
                  throw null;
               }
               if (assertionsOff) {
                  throw null;
               }
               if (client.player == null) {
                  break withTarget;
               }
               if (assertionsOff) {
                  throw null;
               }
               target = client.world.interpolate(1.0F);
               if (assertionsOff) {
                  throw null;
               }
            }

            if (!client.world.provider.hasSkyLight()) {
               target = Math.random();
            }
         }

         // Under the active flag, this raw gap is wrapped by whole cycles so the sprite turns the
         // short way round.
         double delta = target - this.position;

         // wraps delta into [-0.5, 0.5), eases toward it and picks the matching frame
         boolean checkLow = active;
         while(true) {
            if (checkLow) {
               if (!(delta < -0.5D)) {
                  boolean checkHigh = active;
                  while(true) {
                     double next;
                     if (checkHigh) {
                        if (delta >= 0.5D) {
                           checkHigh = false;
                           continue;
                        }

                        // With active set, the wrapped delta already lies in [-0.5, 0.5), so the
                        // clamp to [-1, 1] leaves it unchanged there.
                        double step = FastMath.clampDouble(delta, -1.0D, 1.0D);
                        // Adding a tenth of the gap and then keeping 80% of the velocity gives a
                        // damped spring: delta -0.2 from rest gives velocity -0.016.
                        this.velocity += step * 0.1D;
                        this.velocity *= 0.8D;
                        this.position += this.velocity;
                        // Adding 1.0 before scaling keeps small negative positions positive:
                        // position 0.25 with 8 frames gives 10.0, so frame 10 % 8 = 2.
                        next = (this.position + 1.0D) * (double)this.frames.size();
                        if (active) {
                           int frame = (int)next % this.frames.size();
                           boolean checkNegative = active;
                           while(true) {
                              int dividend;
                              int divisor;
                              if (checkNegative) {
                                 // Java's % keeps the sign of the dividend, so a negative index is
                                 // lifted by adding the frame count and taking the modulo again.
                                 if (frame < 0) {
                                    checkNegative = false;
                                    continue;
                                 }

                                 dividend = frame;
                                 divisor = this.currentFrame;
                                 if (active) {
                                    // Skipping the upload when the index is unchanged avoids
                                    // resending identical pixels every tick.
                                    if (dividend == divisor) {
                                       return;
                                    }

                                    this.currentFrame = frame;
                                    // Both trailing flags work out to false, since each value
                                    // XORed with itself is zero.
                                    TextureUtil.uploadMipLevels((int[][])this.frames.get(this.currentFrame), this.width, this.height, this.offsetX, this.offsetY, (int)((long)-1849809600 ^ -1849809600) != 0, (int)((long)841884072 ^ 841884072) != 0);
                                    if (assertionsOff) {
                                       throw null;
                                    }
                                    return;
                                 }
                              } else {
                                 dividend = frame + this.frames.size();
                                 divisor = this.frames.size();
                                 if (assertionsOff) {
                                    throw null;
                                 }
                              }

                              frame = dividend % divisor;
                              checkNegative = true;
                           }
                        }
                     } else {
                        next = delta - 1.0D;
                        if (assertionsOff) {
                           throw null;
                        }
                     }

                     delta = next;
                     checkHigh = true;
                  }
               }

               checkLow = false;
               continue;
            }

            delta += 1.0D;
            checkLow = true;
         }
      }
   }

   public SmoothedFrameComponent(String name) {
      super(name);
   }
}
