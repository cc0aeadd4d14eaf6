package flashy;

import com.google.common.collect.Multimap;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ItemSorter extends LabeledElement {
    private static final String[] decryptedStrings;
    private static final Map cipherCache;
    public static ElapsedTimer shared;
    private static final String[] encryptedStrings;
    public static boolean assertionsDisabled;
    private static final long key = CachedNode.of(0xf24924e180cbeffeL ^ 0x7fbe15912c3d597aL, 0xbd41691fe449684eL ^ 0x8dd478bc1ec4b6e1L, (MethodHandles.lookup()).lookupClass()).resolve(0x91f3094cb52784cdL ^ 0x91f36795817778f1L);
    private boolean enabled;

    // Decodes modified UTF-8 bytes.
    private static String decodeBytes(byte[] bArray) {
        int n2 = (int) ((long) 1540379155 ^ 1540379155);
        int n3 = bArray.length;
        char[] cArray = new char[n3];
        int n4 = (int) ((long) 313434075 ^ 313434075);
        while (n4 < n3) {
            int n5;
            if ((n5 = (int) ((long) -1734585970 ^ -1734585999) & bArray[n4]) < (int) ((long) 884859105 ^ 884858913)) {
                cArray[n2++] = (char) n5;
            } else if (n5 < (int) ((long) 372868534 ^ 372868438)) {
                char high = (char) ((char) (n5 & (int) ((long) 2011420159 ^ 2011420128)) << (int) ((long) -1928945972 ^ -1928945974));
                ++n4;
                cArray[n2++] = (char) (high | (char) (bArray[n4] & (int) ((long) 1121151290 ^ 1121151237)));
            } else if (n4 < n3 - (int) ((long) -1633082994 ^ -1633082996)) {
                char high = (char) ((char) (n5 & (int) ((long) 1437200374 ^ 1437200377)) << (int) ((long) -2001088937 ^ -2001088933));
                ++n4;
                char middle = (char) (high | (char) (bArray[n4] & (int) ((long) 1747897052 ^ 1747897059)) << (int) ((long) -1768218826 ^ -1768218832));
                ++n4;
                cArray[n2++] = (char) (middle | (char) (bArray[n4] & (int) ((long) -1696134049 ^ -1696134048)));
            }
            ++n4;
        }
        return new String(cArray, (int) ((long) -1463556556 ^ -1463556556), n2);
    }

    private static String decryptString(int n, long l) {
        try {
            int n2 = n ^ (int) (l & (0x253ceb4094053cf5L ^ 0x253ceb409405430aL)) ^ (int) ((long) 61810125 ^ 61810044);
            if (decryptedStrings[n2] == null) {
                Object[] objectArray;
                try {
                    Long l2 = Thread.currentThread().getId();
                    objectArray = (Object[]) cipherCache.get(l2);
                    if (objectArray == null) {
                        objectArray = new Object[(int) ((long) -378216934 ^ -378216935)];
                        objectArray[(int) ((long) -1547783966 ^ -1547783966)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objectArray[(int) ((long) -881143904 ^ -881143903)] = SecretKeyFactory.getInstance("DES");
                        objectArray[(int) ((long) -313450011 ^ -313450009)] = new IvParameterSpec(new byte[(int) ((long) -2089884803 ^ -2089884811)]);
                        cipherCache.put(l2, objectArray);
                    }
                } catch (Exception exception) {
                    throw new RuntimeException("flashy/HJ", exception);
                }
                byte[] byArray = new byte[(int) ((long) 2026438647 ^ 2026438655)];
                byArray[(int) ((long) -1385931055 ^ -1385931055)] = (byte) (int) (l >>> (int) ((long) -1968720505 ^ -1968720449));
                int n3 = (int) ((long) -1157721705 ^ -1157721706);
                while (n3 < (int) ((long) -505572879 ^ -505572871)) {
                    byArray[n3] = (byte) (int) (l << n3 * (int) ((long) -866158210 ^ -866158218) >>> (int) ((long) 1802704654 ^ 1802704694));
                    ++n3;
                }
                DESKeySpec dESKeySpec = new DESKeySpec(byArray);
                SecretKey secretKey = ((SecretKeyFactory) objectArray[(int) ((long) -1157750710 ^ -1157750709)]).generateSecret(dESKeySpec);
                ((Cipher) objectArray[(int) ((long) 1014624048 ^ 1014624048)]).init((int) ((long) 613291513 ^ 613291515), secretKey, (IvParameterSpec) objectArray[(int) ((long) 1614231763 ^ 1614231761)]);
                byArray = encryptedStrings[n2].getBytes("ISO-8859-1");
                decryptedStrings[n2] = ItemSorter.decodeBytes(((Cipher) objectArray[(int) ((long) 1096822097 ^ 1096822097)]).doFinal(byArray));
            }
            return decryptedStrings[n2];
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private float getAttackMultiplier(ItemStack2 object) {
        float f;
        long l = key ^ (0x87692dd2b9f293bdL ^ 0x876940b08b65c3a7L);
        Multimap multimap = object.getAttributeModifiers();
        if (!multimap.isEmpty()) {
            Iterator iterator = multimap.entries().iterator();
            if (iterator.hasNext()) {
                AttributeModifier attributeModifier = (AttributeModifier)((Map.Entry)iterator.next()).getValue();
                double d = attributeModifier.getOperation() == (int)((long)-475312176 ^ (long)-475312175) || attributeModifier.getOperation() == (int)((long)-1430050194 ^ (long)-1430050196) ? attributeModifier.getAmount() * 100.0 : attributeModifier.getAmount();
                f = attributeModifier.getAmount() > 1.0 ? 1.0f + (float)d : 1.0f;
                return f;
            }
        }
        f = 1.0f;
        return f;
    }

    public ItemSorter() {
        super(ItemSorter.linkSite0((int)((long)-1032073918 ^ (long)-1032084382), 0x70ee0de7a26b33d7L ^ 0x1f56c145f9eef00fL ^ (key ^ (0x41c99bba36e0ec02L ^ 0x41c99ddd01cd4619L))),
                ItemSorter.linkSite1((int)((long)1368636657 ^ (long)1368627909), 0x3883eefdedaeb068L ^ 0x3ee60e2a22fbca5L ^ (key ^ (0x41c99bba36e0ec02L ^ 0x41c99ddd01cd4619L))),
                Category.PLAYER);
    }

    // Throws out the first inventory slot whose item is not worth keeping.
    @MemberMarker
    public void onUpdate(ModeC modeC) {
        long l = key ^ (0x475d5668486b479L ^ 0x475990afe952a3cL);
        if (GameClient2.getInstance().player.isSpectator()) {
            return;
        }
        if (enabled) {
            GameClient2.getInstance();
            if (!(GameClient2.currentScreen instanceof ModelPreview)) {
                return;
            }
        }
        CopyOnWriteArrayList<Integer> copyOnWriteArrayList = new CopyOnWriteArrayList<>();
        int n = (int) ((long) -2129588478 ^ -2129588478);
        while (n < (int) ((long) -1262017842 ^ -1262017821)) {
            if (GameClient2.getInstance().player.inventoryContainer.getSegment(n).isOccupied()) {
                ItemStack2 itemStack2 = GameClient2.getInstance().player.inventoryContainer.getSegment(n).peek();
                if (itemStack2 != GameClient2.getInstance().player.inventory.armorItemInSlot((int)((long)-945754928 ^ (long)-945754928))
                        && itemStack2 != GameClient2.getInstance().player.inventory.armorItemInSlot((int)((long)798964910 ^ (long)798964911))
                        && itemStack2 != GameClient2.getInstance().player.inventory.armorItemInSlot((int)((long)621454152 ^ (long)621454154))
                        && itemStack2 != GameClient2.getInstance().player.inventory.armorItemInSlot((int)((long)-2022034871 ^ (long)-2022034870))
                        && itemStack2 != null && itemStack2.getItem() != null
                        && ItemStack.getIdFromItem(itemStack2.getItem()) != 0
                        && !this.isPreferredSlot(n)) {
                    copyOnWriteArrayList.add(n);
                }
            }
            ++n;
        }
        if (copyOnWriteArrayList.isEmpty()) return;
        GameClient2.getInstance().playerController.windowClick(GameClient2.getInstance().player.inventoryContainer.depth, (Integer)copyOnWriteArrayList.get((int)((long) -254196604 ^ -254196604)), (int)((long) 391228773 ^ 391228772), (int)((long) -861182094 ^ -861182090), GameClient2.getInstance().player);
        copyOnWriteArrayList.remove((int)((long)-728078719 ^ (long)-728078719));
    }

    private static FlashyException unwrap(FlashyException flashyException) {
        return flashyException;
    }

    // Returns true when the stack in the given inventory slot is worth keeping.
    private boolean isPreferredSlot(int n) {
        long l = key ^ (0x7ffc98d5aac0b93eL ^ 0x7ffcced7e079455dL);
        ItemStack2 itemStack2 = GameClient2.getInstance().player.inventoryContainer.getSegment(n).peek();
        boolean active = !Flags.isActive();
        int n2 = (int) ((long) 1871631686 ^ 1871631686);
        int weaponFlag = itemStack2.getItem() instanceof Gear ? 1 : 0;
        if (active) {
            // With the flag set the scan runs on past the last slot and never finishes normally.
            for (int i = weaponFlag; ; ++i) {
                if (i == 0) {
                    continue;
                }
                ItemStack2 itemStack = GameClient2.getInstance().player.inventoryContainer.getSegment(i).peek();
                if (itemStack.getItem() instanceof StateGatedSpeedBlock) {
                    float own = this.getAttackMultiplier(itemStack2) + EnchantmentHelper.getModifierFor(itemStack2, MobType.UNDEFINED);
                    float theirs = this.getAttackMultiplier(itemStack) + EnchantmentHelper.getModifierFor(itemStack, MobType.UNDEFINED);
                    n2 = theirs > own ? 1 : theirs == own ? 0 : -1;
                }
            }
        }
        if (weaponFlag != 0 || itemStack2.getItem() instanceof Queen || itemStack2.getItem() instanceof StateGatedSpeedBlock) {
            // Another weapon or tool with a higher score makes this one redundant.
            for (int i = 0; i < (int)((long) 1173633522 ^ 1173633503); ++i) {
                if (i == n || !GameClient2.getInstance().player.inventoryContainer.getSegment(i).isOccupied()) {
                    continue;
                }
                ItemStack2 itemStack = GameClient2.getInstance().player.inventoryContainer.getSegment(i).peek();
                if (itemStack != null && itemStack.getItem() instanceof Gear || itemStack.getItem() instanceof StateGatedSpeedBlock || itemStack.getItem() instanceof Queen) {
                    float own = this.getAttackMultiplier(itemStack2) + EnchantmentHelper.getModifierFor(itemStack2, MobType.UNDEFINED);
                    float theirs = this.getAttackMultiplier(itemStack) + EnchantmentHelper.getModifierFor(itemStack, MobType.UNDEFINED);
                    if (theirs > own) {
                        n2 = (int) ((long) 2139935291 ^ 2139935290);
                        break;
                    }
                }
            }
        } else if (itemStack2.getItem() instanceof SlotAllocator) {
            // Armor further along the same ranking list replaces this piece.
            for (int i = (int) ((long) -1038801920 ^ -1038801920); i < (int)((long) 160254722 ^ 160254767); ++i) {
                if (i == n || !GameClient2.getInstance().player.inventoryContainer.getSegment(i).isOccupied()) {
                    continue;
                }
                ItemStack2 itemStack = GameClient2.getInstance().player.inventoryContainer.getSegment(i).peek();
                if (itemStack == null || !(itemStack.getItem() instanceof SlotAllocator)) {
                    continue;
                }
                Integer[] integerArray = new Integer[(int) ((long) -2109237294 ^ -2109237289)];
                integerArray[(int) ((long) -928738296 ^ -928738296)] = (int) ((long) 926278109 ^ 926277879);
                integerArray[(int) ((long) 1636059583 ^ 1636059582)] = (int) ((long) -2046742241 ^ -2046742491);
                integerArray[(int) ((long) -660035482 ^ -660035484)] = (int) ((long) 1413266357 ^ 1413266075);
                integerArray[(int) ((long) -1368089568 ^ -1368089565)] = (int) ((long) 214235100 ^ 214234862);
                integerArray[(int) ((long) 1888593663 ^ 1888593659)] = (int) ((long) 2014058687 ^ 2014058889);
                List list = Arrays.asList(integerArray);
                Integer[] integerArray2 = new Integer[(int) ((long) -1698994641 ^ -1698994646)];
                integerArray2[(int) ((long) -1528361065 ^ -1528361065)] = (int) ((long) -1944901451 ^ -1944901218);
                integerArray2[(int) ((long) -1137682698 ^ -1137682697)] = (int) ((long) 1151809769 ^ 1151810002);
                integerArray2[(int) ((long) -1134513852 ^ -1134513850)] = (int) ((long) -1616180027 ^ -1616179734);
                integerArray2[(int) ((long) -157251534 ^ -157251535)] = (int) ((long) -1128366291 ^ -1128366562);
                integerArray2[(int) ((long) 117474240 ^ 117474244)] = (int) ((long) 456153052 ^ 456152811);
                List list2 = Arrays.asList(integerArray2);
                Integer[] integerArray3 = new Integer[(int) ((long) -783124639 ^ -783124636)];
                integerArray3[(int) ((long) -779688337 ^ -779688337)] = (int) ((long) 1616047798 ^ 1616048026);
                integerArray3[(int) ((long) 1295090870 ^ 1295090871)] = (int) ((long) -168564008 ^ -168563740);
                integerArray3[(int) ((long) 1090446999 ^ 1090446997)] = (int) ((long) -1664555246 ^ -1664555486);
                integerArray3[(int) ((long) -157207116 ^ -157207113)] = (int) ((long) 1585049830 ^ 1585050066);
                integerArray3[(int) ((long) 2069032754 ^ 2069032758)] = (int) ((long) 571984018 ^ 571984298);
                List list3 = Arrays.asList(integerArray3);
                Integer[] integerArray4 = new Integer[(int) ((long) 781581869 ^ 781581864)];
                integerArray4[(int) ((long) -369303800 ^ -369303800)] = (int) ((long) -1829235504 ^ -1829235203);
                integerArray4[(int) ((long) -325164760 ^ -325164759)] = (int) ((long) -1254426145 ^ -1254426398);
                integerArray4[(int) ((long) -1919116651 ^ -1919116649)] = (int) ((long) -1013674297 ^ -1013673994);
                integerArray4[(int) ((long) 1810547704 ^ 1810547707)] = (int) ((long) 262690599 ^ 262690322);
                integerArray4[(int) ((long) 721916300 ^ 721916296)] = (int) ((long) 1979888060 ^ 1979887749);
                List list4 = Arrays.asList(integerArray4);
                int ownId = ItemStack.getIdFromItem(itemStack2.getItem());
                int otherId = ItemStack.getIdFromItem(itemStack.getItem());
                if (list.contains(otherId) && list.contains(ownId)) {
                    if (list.indexOf(ownId) < list.indexOf(otherId)) {
                        n2 = (int) ((long) -1088949221 ^ -1088949222);
                        break;
                    }
                } else if (list2.contains(otherId) && list2.contains(ownId)) {
                    if (list2.indexOf(ownId) < list2.indexOf(otherId)) {
                        n2 = (int) ((long) -1119610698 ^ -1119610697);
                        break;
                    }
                } else if (list3.contains(otherId) && list3.contains(ownId)) {
                    if (list3.indexOf(ownId) < list3.indexOf(otherId)) {
                        n2 = (int) ((long) -1187798081 ^ -1187798082);
                        break;
                    }
                } else if (list4.contains(otherId) && list4.contains(ownId)) {
                    if (list4.indexOf(ownId) < list4.indexOf(otherId)) {
                        n2 = (int) ((long) 1594612981 ^ 1594612980);
                        break;
                    }
                }
            }
        }
        // A second copy of a single-copy item elsewhere makes this one redundant.
        for (int i = 0; i < (int)((long) -978380341 ^ -978380314); ++i) {
            if (i == n || !GameClient2.getInstance().player.inventoryContainer.getSegment(i).isOccupied()) {
                continue;
            }
            ItemStack2 itemStack = GameClient2.getInstance().player.inventoryContainer.getSegment(i).peek();
            if (itemStack == null) {
                continue;
            }
            ItemStack item = itemStack.getItem();
            if (!(item instanceof Gear || item instanceof StateGatedSpeedBlock || item instanceof Bishop || item instanceof SingleCopyItem || item instanceof SlotAllocator || item instanceof Queen)
                    && ItemStack.getIdFromItem(item) != (int) ((long) 358068429 ^ 358068631)) {
                continue;
            }
            if (ItemStack.getIdFromItem(itemStack2.getItem()) != ItemStack.getIdFromItem(itemStack.getItem())) {
                continue;
            }
            n2 = (int) ((long) 794618647 ^ 794618646);
            break;
        }
        int n3 = ItemStack.getIdFromItem(itemStack2.getItem());
        if (n3 == (int)((long)-1431035406 ^ (long)-1431035747)) {
            return (int) ((long) 1626253381 ^ 1626253381) != 0;
        }
        if (n3 == (int)((long)-1771334340 ^ (long)-1771334366)) {
            return (int) ((long) -465043479 ^ -465043480) != 0;
        }
        if (n3 == (int)((long)-905470560 ^ (long)-905470813)) {
            return (int) ((long) 1005070559 ^ 1005070558) != 0;
        }
        if (n3 == (int)((long)-51515129 ^ (long)-51515391)) {
            return (int) ((long) -1143952402 ^ -1143952401) != 0;
        }
        if (n3 == (int)((long)-719552509 ^ (long)-719552245)) {
            return (int) ((long) -1370940392 ^ -1370940391) != 0;
        }
        if (n3 == (int)((long)725907948 ^ (long)725907685)) {
            return (int) ((long) -327667438 ^ -327667437) != 0;
        }
        if (n3 == (int)((long)-502816765 ^ (long)-502816423)) {
            return (int) ((long) 322524259 ^ 322524258) != 0;
        }
        if (n3 == (int)((long)336847089 ^ (long)336847217)) {
            return (int) ((long) -159905242 ^ -159905241) != 0;
        }
        if (n3 == (int)((long)356774524 ^ (long)356774693)) {
            return (int) ((long) -371383790 ^ -371383789) != 0;
        }
        if (n3 == (int)((long)355888081 ^ (long)355887865)) {
            return (int) ((long) -132680970 ^ -132680969) != 0;
        }
        if (n3 == (int)((long)939914882 ^ (long)939915218)) {
            return (int) ((long) 1610373229 ^ 1610373228) != 0;
        }
        if (n3 == (int)((long)1290349910 ^ (long)1290349660)) {
            return (int) ((long) -2109433795 ^ -2109433796) != 0;
        }
        if (n3 == (int)((long)1819659011 ^ (long)1819658779)) {
            return (int) ((long) 1307353310 ^ 1307353311) != 0;
        }
        if (itemStack2.isItemEnchanted()) {
            return (int)((long)-2061031977 ^ (long)-2061031978) != 0;
        }
        if (n2 != 0) {
            return (int)((long)-594097393 ^ (long)-594097393) != 0;
        }
        if (itemStack2.getItem() instanceof SlotAllocator) {
            return (int)((long)-967829868 ^ (long)-967829867) != 0;
        }
        if (itemStack2.getItem() instanceof StateGatedSpeedBlock) {
            return (int)((long)-1177032703 ^ (long)-1177032704) != 0;
        }
        if (itemStack2.getItem() instanceof Bishop) {
            return (int)((long)-906757827 ^ (long)-906757828) != 0;
        }
        if (itemStack2.getItem() instanceof Gear) {
            return (int)((long)481688257 ^ (long)481688256) != 0;
        }
        if (itemStack2.getItem() instanceof ItemEffectTooltip) {
            return (int)((long)-303065731 ^ (long)-303065732) != 0;
        }
        if (itemStack2.getItem() instanceof ClickBlock) {
            return (int)((long)1729448921 ^ (long)1729448920) != 0;
        }
        if (itemStack2.getItem() instanceof UtilityItem) {
            return (int)((long)-1726546472 ^ (long)-1726546471) != 0;
        }
        if (itemStack2.getItem() instanceof AbstractCache2) {
            return (int)((long)5873518 ^ (long)5873519) != 0;
        }
        if (itemStack2.getItem() instanceof TimedSpawner) {
            return (int)((long)1707984912 ^ (long)1707984913) != 0;
        }
        if (itemStack2.getItem() instanceof Queen) {
            return (int)((long)-547744973 ^ (long)-547744974) != 0;
        }
        n3 = (int)((long)-1248071458 ^ (long)-1248071458);
        return n3 != 0;
    }

    static {
        try {
            cipherCache = new HashMap<>((int) ((long) -730313621 ^ -730313626));
            long l = key ^ (0xc8729258b5caf864L ^ 0xc872b8a0c93670f1L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -2120801241 ^ -2120801243);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] byArray = new byte[(int) ((long) -1724186441 ^ -1724186433)];
            byArray[(int) ((long) 1799476223 ^ 1799476223)] = (byte) (int) (l >>> (int) ((long) 1205361805 ^ 1205361845));
            int n5 = (int) ((long) -693596341 ^ -693596342);
            while (n5 < (int) ((long) 1093434826 ^ 1093434818)) {
                byArray[n5] = (byte) (int) (l << n5 * (int) ((long) -620073632 ^ -620073624) >>> (int) ((long) -2129380772 ^ -2129380764));
                n5++;
            }
            cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[(int) ((long) -1561413350 ^ -1561413358)]));
            String[] stringArray = new String[(int) ((long) -1854816088 ^ -1854816086)];
            int n = (int) ((long) 1682822881 ^ 1682822881);
            String data = "";
            int n2 = "".length();
            int n3 = (int) ((long) 240422789 ^ 240422829);
            int n4 = (int) ((long) -246816595 ^ 246816594);
            while (true) {
                n4++;
                String string = data.substring(n4, n4 + n3);
                String string2 = ItemSorter.decodeBytes(cipher.doFinal(string.getBytes("ISO-8859-1"))).intern();
                stringArray[n++] = string2;
                if ((n4 += n3) >= n2) {
                    break;
                }
                n3 = data.charAt(n4);
            }
            encryptedStrings = stringArray;
            decryptedStrings = new String[(int) ((long) -386578772 ^ -386578770)];
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = ItemSorter.bootstrapHandle0().asCollector(Object[].class, methodType.parameterCount());
            Object[] objectArray2 = new Object[(int) ((long) 399114797 ^ 399114798)];
            objectArray2[(int) ((long) -893808383 ^ -893808383)] = lookup;
            objectArray2[(int) ((long) -1122408169 ^ -1122408170)] = mutableCallSite;
            objectArray2[(int) ((long) -1619905641 ^ -1619905643)] = string;
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, (int) ((long) 1690827358 ^ 1690827358), objectArray2), methodType));
        } catch (Exception exception) {
            throw new RuntimeException(new StringBuilder().append("flashy/HJ").append(" : ").append(string).append(" : ").append(methodType.toString()).toString(), exception);
        }
        return mutableCallSite;
    }

    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String string, Object[] objectArray) {
        String string2 = ItemSorter.decryptString(((Integer)objectArray[(int) ((long) 776602838 ^ 776602838)]).intValue(), ((Long)objectArray[(int) ((long) -1189419549 ^ -1189419550)]).longValue());
        MethodHandle methodHandle = MethodHandles.constant(String.class, string2);
        Class[] classArray = new Class[(int) ((long) -831583539 ^ -831583537)];
        classArray[(int) ((long) -1869644206 ^ -1869644206)] = int.class;
        classArray[(int) ((long) -1332338986 ^ -1332338985)] = long.class;
        mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, (int) ((long) -296261755 ^ -296261755), classArray));
        return string2;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static MethodHandle bootstrapHandle0() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(ItemSorter.class, "", ItemSorter.bootstrapType0()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage.get();
    }

    private static MethodType bootstrapType0() {
        Class<?>[] classArray = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, classArray);
    }

    private static String linkSite0(int n, long l) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(1, CallSiteLinkage.site(ItemSorter.bootstrapHandle1(), MethodHandles.lookup(), "", ItemSorter.bootstrapType2()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle1() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(ItemSorter.class, "", ItemSorter.bootstrapType1()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage.get();
    }

    private static MethodType bootstrapType1() {
        Class<?>[] classArray = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, classArray);
    }

    private static MethodType bootstrapType2() {
        Class<?>[] classArray = {int.class, long.class};
        return MethodType.methodType(String.class, classArray);
    }

    private static String linkSite1(int n, long l) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(ItemSorter.bootstrapHandle1(), MethodHandles.lookup(), "", ItemSorter.bootstrapType2()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static CallSiteLinkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new CallSiteLinkage(object, linkageError));
            return cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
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
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
