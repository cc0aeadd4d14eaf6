/*
 * Leads a mob to the nearest equivalent mob of its class and, if it is within three blocks at the
 * 60th update, produces a child, heart particles and possibly an experience orb. shouldExecute
 * finds target through findNearestTarget, and updateTask steers toward it and counts cooldown.
 * canContinueExecuting ends the run at 60 or once target is no longer alive or active, and
 * resetTask clears both. The static block fills ruleName once, using decodeString and rethrow.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RandomStrollGoal extends Task2 {
    World world;
    private AbstractTimedMob mob;
    double speed;
    int cooldown;
    private static final long classKey = ClassKeys.of(0x10e7db8502a3cd10L ^ 0x125fdb8e0657e559L,
            0x71d0d783279ff6d1L ^ 0x8b90a4f86c42ebd9L, MethodHandles.lookup().lookupClass())
            .derive(0x9cd5b802dc4a536bL ^ 0x9cd5c2d9bb1b9b35L);
    private AbstractTimedMob target;
    private static final String ruleName;

    // Decrypts the rule name checked before dropping the experience orb.
    static {
        try {
            long key=classKey^(0x9e696f4341b1defbL ^ 0x9e69330197af59f7L);
            Cipher cipherInstance=Cipher.getInstance("DES/CBC/PKCS5Padding");
            int decryptMode=2;
            SecretKeyFactory instance= SecretKeyFactory.getInstance("DES");
            byte[] keyBytes=new byte[8];
            // The long is split most significant byte first: shifting left by 8*i and then
            // unsigned right by 56 leaves byte i, so i=1 takes bits 55 to 48.
            keyBytes[0]=(byte)(key>>>56);
            for (int i=1;i<8;++i){
                keyBytes[i]=(byte)(key<<i*8>>>56);
            }
            IvParameterSpec ivSpec=new IvParameterSpec(new byte[8]);
            SecretKey secretKey=instance.generateSecret(new DESKeySpec(keyBytes));
            cipherInstance.init(decryptMode,secretKey,ivSpec);
            String decoded=decodeString(cipherInstance.doFinal("".getBytes("ISO-8859-1")));
            ruleName=decoded.intern();
        }
        catch (Throwable thrown){
            // rethrow passes any failure on unchanged, checked or not, so the class fails to
            // initialise.
            throw rethrow(thrown);
        }
    }

    private AbstractTimedMob findNearestTarget() {
        float range=8.0f;
        // The box reaches 8 blocks past the mob's bounds on every side and is filtered by the
        // mob's runtime class.
        List candidates=this.world.getEntitiesOfClass(this.mob.getClass(),this.mob.getBoundingBox().expand(range,range,range));
        AbstractTimedMob nearest=null;
        double nearestDistance=Double.MAX_VALUE;
        Iterator iterator=candidates.iterator();
        while (iterator.hasNext()){
            AbstractTimedMob candidate=(AbstractTimedMob)iterator.next();
            if (!this.mob.isEquivalentTo(candidate))continue;
            // Strict less-than keeps the first of equally near candidates, and the result is null
            // if none is equivalent.
            if (!(this.mob.distanceSqTo(candidate)<nearestDistance))continue;
            nearest=candidate;
            nearestDistance=this.mob.distanceSqTo(candidate);
        }
        return nearest;
    }

    public RandomStrollGoal(AbstractTimedMob mob,double speed) {
        this.mob=mob;
        this.world=mob.world;
        this.speed=speed;
        this.setMutexBits(3);
    }

    // Decodes one-, two- and three-byte character sequences.
    private static String decodeString(byte[] bytes){
        int i=0;
        // Each char uses at least one byte, so bytes.length chars always suffice.
        char[] chars=new char[bytes.length];
        int n=0;
        while (n < bytes.length) {
            int c = 255 & bytes[n];
            // Lead bytes below 0xC0 become one char as they are. Below 0xE0, 5 bits are joined
            // with 6 from the next byte, so 0xC3 0xA9 gives (3<<6)|0x29 = 233. Otherwise 4+6+6
            // bits are taken, but only if two bytes follow; if not, the lead byte is dropped.
            if (c < 192) {
                chars[i++] = (char) c;
            } else if (c < 224) {
                chars[i++] = (char) (((31 & c) << 6) | (63 & bytes[++n]));
            } else if (n < bytes.length - 2) {
                chars[i++] = (char) (((15 & c) << 12) | ((63 & bytes[++n]) << 6) | (63 & bytes[++n]));
            }
            ++n;
        }
        return new String(chars, 0, i);
    }

    private void spawnParticles() {
        long key=classKey^(0x1af1a1601cef4556L ^ 0x1af1b482fc4bbac6L);
        boolean enabled=Flags.isEnabled();
        // The child comes from findTarget. If it is null the method returns before any particles.
        AbstractTimedMob child=(AbstractTimedMob)this.mob.findTarget((AbstractTimedMob)this.target);
        if (child==null)return;
        Player2 player=this.mob.getResponsiblePlayer();
        // With the flag on, the partner's responsible player stands in when the mob has none.
        if (enabled&&player==null&&this.target.getResponsiblePlayer()!=null) {
            player=this.target.getResponsiblePlayer();
        }
        if (player!=null||!enabled) {
            player.recordAction(Action3.CHILD_BORN);
            if (enabled&&this.mob instanceof ItemCarrierMob) {
                player.sendMessage(Message2.CARRIER_CHILD_BORN);
            }
        }
        if (enabled) {
            // Both parents get age 6000 and the child gets -6000. The child is placed at the mob's
            // position with zero yaw and pitch before it is spawned.
            this.mob.setAge(6000);
            this.target.setAge(6000);
            this.mob.resetTimer();
            this.target.resetTimer();
            child.setAge(-6000);
            child.moveTo(this.mob.posX,this.mob.posY,this.mob.posZ,0.0f,0.0f);
            this.world.spawnEntity(child);
        }
        Random random=this.mob.getRandom();
        int count=0;
        // Seven hearts, each with Gaussian velocity of standard deviation 0.02, within plus or
        // minus width on x and z and from 0.5 to 0.5 plus height above posY.
        while (count<7) {
            {
                double velocityX=random.nextGaussian()*0.02;
                double velocityY=random.nextGaussian()*0.02;
                double velocityZ=random.nextGaussian()*0.02;
                double offsetX=random.nextDouble()*this.mob.width*2.0-(double)this.mob.width;
                double offsetY=(double)0.5f+random.nextDouble()*this.mob.height;
                double offsetZ=random.nextDouble()*this.mob.width*2.0-(double)this.mob.width;
                this.world.spawnParticle(ParticleType.HEART,this.mob.posX+offsetX,this.mob.posY+offsetY,this.mob.posZ+offsetZ,velocityX,velocityY,velocityZ,new int[0]);
            }
            ++count;
        }
        boolean ruleEnabled=this.world.getRules().isEnabled(ruleName);
        if (!enabled)return;
        if (!ruleEnabled)return;
        // Orb value is 1 to 7 inclusive.
        this.world.spawnEntity(new ExperienceOrb(this.world,this.mob.posX,this.mob.posY,this.mob.posZ,random.nextInt(7)+1));
    }

    @Override
    public void updateTask(){
        long key=classKey^(0x1a3d630208351679L ^ 0x1a3d2ca40d1a2823L);
        this.mob.getLookHelper().setTarget(this.target,10.0f,this.mob.getMaxPitch());
        this.mob.getNavigator().navigateTo(this.target,this.speed);
        // cooldown counts updates in this run. The child step fires only once it reaches 60 and
        // the mob is within 3 blocks (9 is 3 squared), and canContinueExecuting returns false from
        // 60 on.
        ++this.cooldown;
        if (this.cooldown < 60)return;
        if (!(this.mob.distanceSqTo(this.target)<9.0))return;
        this.spawnParticles();
    }

    @Override
    public boolean shouldExecute() {
        long key=classKey^(0x382c411679b1d36bL ^ 0x382c748c8f93b671L);
        if (!this.mob.isActive()) {
            return false;
        }
        this.target=this.findNearestTarget();
        return this.target!=null;
    }

    @Override
    public boolean canContinueExecuting() {
        long key=classKey^(0x3f630572e2100becL ^ 0x3f6353508d3d66beL);
        if (!this.target.isAlive()) {
            return false;
        }
        if (!this.target.isActive()) {
            return false;
        }
        return this.cooldown<60;
    }

    @Override
    public void resetTask() {
        this.target=null;
        // Zeroing cooldown starts the next run's 60 updates afresh.
        this.cooldown=0;
    }

    /**
     * The unchecked cast lets any Throwable escape without being declared. The RuntimeException
     * return type only lets callers write throw rethrow(...), since the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
