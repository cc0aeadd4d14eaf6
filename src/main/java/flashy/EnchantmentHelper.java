package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EnchantmentHelper
{
    private static final EntityEnchantRemover removeApplier;
    private static final long seed = CachedNode.lookup(0x4d8d9e0c25ef46cdL ^ 0xd09d3ce560c33276L, 0xb69fd844cab31438L ^ 0x2d523b88c0b8e17dL, MethodHandles.lookup().lookupClass()).resolve(0xa9f44cb01eec0671L ^ 0xa9f42e15d3a350b1L);
    private static final FloatSum floatSum;
    private static final Random random;
    private static final String cipherTexts[];
    private static final LevelSum levelSum;
    private static final EntityEnchantApplier addApplier;
    private static final String plainCache[];
    private static final Map threadCiphers = new HashMap<>(13);

    static
    {
        try
        {
            // Decrypt the string table with a DES key derived from the seed
            long key = seed ^ (0xa12a3ff38de6cf12L ^ 0xa12a5ee792632535L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte keyBytes[] = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for(int i = 1; i < 8; i++)
            {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String texts[] = new String[6];
            int count = 0;
            String data = "";
            int length = "".length();
            int chunk = 16;
            int offset = -1;
            boolean lastPart = false;
            while(true)
            {
                offset++;
                String piece = data.substring(offset, offset + chunk);
                texts[count++] = decodeBytes(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
                if((offset += chunk) < length)
                {
                    chunk = data.charAt(offset);
                    continue;
                }
                if(lastPart)
                {
                    break;
                }
                data = "";
                length = "".length();
                chunk = 16;
                offset = -1;
                lastPart = true;
            }
            cipherTexts = texts;
            plainCache = new String[6];
            random = new Random();
            levelSum = new LevelSum();
            floatSum = new FloatSum();
            removeApplier = new EntityEnchantRemover();
            addApplier = new EntityEnchantApplier();
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    public static int getGroupLevel(Entity pt)
    {
        return getMaxEnchantLevel(Config3.GROUP.index, pt.getEquipment());
    }

    public static int getJumpLevel(Entity pt)
    {
        return getMaxEnchantLevel(Config3.JUMP.index, pt.getEquipment());
    }

    public static boolean hasRank(Entity2 m)
    {
        if(getEnchantLevel(Config3.RANK.index, m.getHeldItem()) > 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public static int getTierLevel(Entity2 m)
    {
        return getEnchantLevel(Config3.TIER.index, m.getHeldItem());
    }

    public static int getYieldLevel(Entity2 m)
    {
        return getEnchantLevel(Config3.LOOT_BONUS.index, m.getHeldItem());
    }

    public static int getZoneLevel(Entity2 m)
    {
        return getEnchantLevel(Config3.ZONE.index, m.getHeldItem());
    }

    public static int getPriorityLevel(Entity2 m)
    {
        return getEnchantLevel(Config3.PRIORITY.index, m.getHeldItem());
    }

    public static int getOwnerLevel(Entity2 m)
    {
        return getEnchantLevel(Config3.OWNER.index, m.getHeldItem());
    }

    public static boolean hasHold(Entity2 m)
    {
        if(getMaxEnchantLevel(Config3.AQUA_AFFINITY.index, m.getItems()) > 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public static int getQueueLevel(Entity2 m)
    {
        return getEnchantLevel(Config3.QUEUE.index, m.getHeldItem());
    }

    public static int getNotchLevel(Entity2 m)
    {
        return getEnchantLevel(Config3.KNOCKBACK.index, m.getHeldItem());
    }

    public static ItemStack2 findEnchantedItem(Config3 enchantment, Entity2 entityliving)
    {
        ItemStack2 istack[] = entityliving.getItems();
        for(int i = 0; i < istack.length; i++)
        {
            ItemStack2 itemstack = istack[i];
            if(itemstack != null && getEnchantLevel(enchantment.index, itemstack) > 0)
            {
                return itemstack;
            }
        }

        return null;
    }

    public static void setEnchantments(Map map, ItemStack2 itemstack)
    {
        long key = seed ^ (0xbd8037c5028aeb4cL ^ 0xbd8061ec68af9ac7L);
        ListTag nbttaglist = new ListTag();
        for(Iterator iterator = map.keySet().iterator(); iterator.hasNext();)
        {
            int i = ((Integer)iterator.next()).intValue();
            Config3 enchantment = Config3.byId(i);
            if(enchantment == null)
            {
                continue;
            }
            CompoundTag nbttagcompound = new CompoundTag();
            nbttagcompound.setShort(linkedText2(1787726539 ^ 1787727827, 0xe305dd7476478771L ^ 0xaa5d88bd078949b2L ^ key), (short)i);
            nbttagcompound.setShort(linkedText3(-1406991197 ^ -1406960226, 0x30a6c2202e65f0aL ^ 0x422071c4f6de6de8L ^ key), (short)((Integer)map.get(Integer.valueOf(i))).intValue());
            nbttaglist.add(nbttagcompound);
            if(itemstack.getItem() == Items.ENCHANTED_BOOK)
            {
                Items.ENCHANTED_BOOK.writeItems(itemstack, new EnchantmentLevel(enchantment, ((Integer)map.get(Integer.valueOf(i))).intValue()));
            }
        }

        if(nbttaglist.size() > 0)
        {
            if(itemstack.getItem() != Items.ENCHANTED_BOOK)
            {
                itemstack.putTag(linkedText0(570642797 ^ 570628300, 0x2da6a188ab0a954dL ^ 0x69828e3e8a351732L ^ key), nbttaglist);
            }
        } else
        if(itemstack.hasTag())
        {
            itemstack.getTagCompound().removeTag(linkedText1(883507395 ^ 883513666, 0xa0b0f87af2d83098L ^ 0x8a91020d2561e2c1L ^ key));
        }
    }

    public static Map collectEnchantments(int cost, ItemStack2 itemstack)
    {
        ItemStack item = itemstack.getItem();
        Map map = null;
        boolean flag = itemstack.getItem() == Items.BOOK;
        Config3 aaction2[] = Config3.values;
        int i = 0;
        while(true)
        {
            if(i >= aaction2.length)
            {
                break;
            }
            Config3 enchantment = aaction2[i];
            if(enchantment != null && (enchantment.kind.accepts(item) || flag))
            {
                for(int j = enchantment.getCost(); true; j++)
                {
                    if(j > enchantment.getLevel())
                    {
                        break;
                    }
                    if(cost >= enchantment.computeOffset(j) && cost <= enchantment.adjusted(j))
                    {
                        if(map == null)
                        {
                            map = Maps.newHashMap();
                        }
                        map.put(enchantment.index, new EnchantmentLevel(enchantment, j));
                    }
                }

            }
            i++;
        }

        return map;
    }

    private static void visitEnchants(EnchantVisitor ienchantmentvisitor, ItemStack2 itemstack)
    {
        long key = seed ^ (0x4eb25b966a4c56c6L ^ 0x4eb24d3558c79083L);
        if(itemstack != null)
        {
            ListTag nbttaglist = itemstack.getEnchantmentTags();
            if(nbttaglist != null)
            {
                for(int i = 0; i < nbttaglist.size(); i++)
                {
                    short short1 = nbttaglist.getCompound(i).getShort(linkedText6(822490594 ^ 822489338, 0x2b0cc4f1ec266901L ^ 0x6254d1b2c546100cL ^ key));
                    short short2 = nbttaglist.getCompound(i).getShort(linkedText7(-382623646 ^ -382609057, 0x7a4756da9af64cbaL ^ 0x3b6d0bb63660c996L ^ key));
                    if(Config3.byId(short1) == null)
                    {
                        continue;
                    }
                    ienchantmentvisitor.visitEnchant(Config3.byId(short1), short2);
                }

            }
        }
    }

    private static void visitEnchantsAll(EnchantVisitor ienchantmentvisitor, ItemStack2 aitemstack[])
    {
        ItemStack2 aitemstack1[] = aitemstack;
        int i = aitemstack1.length;
        for(int j = 0; j < i; j++)
        {
            ItemStack2 itemstack = aitemstack1[j];
            visitEnchants(ienchantmentvisitor, itemstack);
        }

    }

    public static int getMaxEnchantLevel(int i, ItemStack2 aitemstack[])
    {
        if(aitemstack == null)
        {
            return 0;
        }
        int j = 0;
        ItemStack2 aitemstack1[] = aitemstack;
        int k = aitemstack1.length;
        for(int l = 0; l < k; l++)
        {
            ItemStack2 itemstack = aitemstack1[l];
            int i1 = getEnchantLevel(i, itemstack);
            if(i1 > j)
            {
                j = i1;
            }
        }

        return j;
    }

    public static int getEnchantLevel(int i, ItemStack2 itemstack)
    {
        long key = seed ^ (0xf2b2bf7b77bbf24eL ^ 0xf2b2a1d94685674dL);
        if(itemstack == null)
        {
            return 0;
        }
        ListTag nbttaglist = itemstack.getEnchantmentTags();
        if(nbttaglist == null)
        {
            return 0;
        }
        for(int j = 0; j < nbttaglist.size(); j++)
        {
            short short1 = nbttaglist.getCompound(j).getShort(linkedText8(1031851633 ^ 1031850857, 0xacf38f0e4cd16dd1L ^ 0xe5ab924c6604479aL ^ key));
            short short2 = nbttaglist.getCompound(j).getShort(linkedText9(-2102177577 ^ -2102187542, 0x3507793985cafedfL ^ 0x742d2c542ae928b5L ^ key));
            if(short1 == i)
            {
                return short2;
            }
        }

        return 0;
    }

    public static Map getEnchantments(ItemStack2 itemstack)
    {
        long key = seed ^ (0x6b4f59d16078a020L ^ 0x6b4f2a3740abbbc1L);
        Map map = Maps.newLinkedHashMap();
        ListTag nbttaglist = itemstack.getItem() == Items.ENCHANTED_BOOK ? Items.ENCHANTED_BOOK.getList(itemstack) : itemstack.getEnchantmentTags();
        if(nbttaglist != null)
        {
            for(int i = 0; i < nbttaglist.size(); i++)
            {
                short short1 = nbttaglist.getCompound(i).getShort(linkedText4(1281959472 ^ 1281960756, 0xd1d1d52816204b6aL ^ 0xe4389528e47867deL ^ key));
                short short2 = nbttaglist.getCompound(i).getShort(linkedText5(-156128708 ^ -156138876, 0x65d88f9d3b9332cL ^ 0x469263ced647ba27L ^ key));
                map.put(Integer.valueOf(short1), Integer.valueOf(short2));
            }

        }
        return map;
    }

    public static int calcEnchantCost(Random random1, int i, int j, ItemStack2 itemstack)
    {
        ItemStack item = itemstack.getItem();
        int k = item.getEnchantability();
        if(k <= 0)
        {
            return 0;
        }
        if(j > 15)
        {
            j = 15;
        }
        int l = random1.nextInt(8) + 1 + (j >> 1) + random1.nextInt(j + 1);
        if(i == 0)
        {
            return Math.max(l / 3, 1);
        }
        if(i == 1)
        {
            return (l * 2) / 3 + 1;
        } else
        {
            return Math.max(l, j * 2);
        }
    }

    public static List buildEnchantmentList(Random random1, ItemStack2 itemstack, int i)
    {
        boolean flag = Flags.isSet();
        ItemStack item = itemstack.getItem();
        boolean flag1 = flag;
        int j = item.getEnchantability();
        int i1 = j;
        if(!flag1)
        {
            if(i1 <= 0)
            {
                return null;
            }
            int k = j / 2;
            i1 = 1 + random1.nextInt((k >> 1) + 1) + random1.nextInt((k >> 1) + 1) + i;
        }
        int j1 = (int)(i1 * (1.0F + ((random1.nextFloat() + random1.nextFloat()) - 1.0F) * 0.15F) + 0.5F);
        if(!flag1 && j1 < 1)
        {
            j1 = 1;
        }
        List list = null;
        Map map = collectEnchantments(j1, itemstack);
        if(!flag1 && map == null)
        {
            return list;
        }
        if(!map.isEmpty())
        {
            EnchantmentLevel weightedrandomenchant = (EnchantmentLevel)WeightedRandom.pickRandom(random1, map.values());
            if(weightedrandomenchant != null)
            {
                list = Lists.newArrayList();
                list.add(weightedrandomenchant);
                int limit = j1;
                boolean skipFilter = !flag1;
label0:
                while(true)
                {
                    if(!skipFilter)
                    {
                        // Drop every candidate that conflicts with an enchantment already chosen
                        Iterator iterator = map.keySet().iterator();
                        boolean checkNext = !flag1;
label1:
                        while(true)
                        {
                            boolean state;
                            if(!checkNext)
                            {
                                Integer integer = (Integer)iterator.next();
                                boolean compatible = true;
                                Iterator iterator1 = list.iterator();
                                boolean checkMore = !flag1;
                                while(true)
                                {
                                    if(!checkMore)
                                    {
                                        EnchantmentLevel weightedrandomenchant1 = (EnchantmentLevel)iterator1.next();
                                        if(weightedrandomenchant1.enchantment.isSame(Config3.byId(integer.intValue())))
                                        {
                                            checkMore = true;
                                            continue;
                                        }
                                        compatible = false;
                                        if(flag1)
                                        {
                                            checkNext = true;
                                            continue label1;
                                        }
                                    } else
                                    if(iterator1.hasNext())
                                    {
                                        checkMore = false;
                                        continue;
                                    }
                                    state = compatible;
                                    if(flag1)
                                    {
                                        break;
                                    }
                                    if(!compatible)
                                    {
                                        iterator.remove();
                                    }
                                    checkNext = true;
                                    continue label1;
                                }
                            } else
                            {
                                state = iterator.hasNext();
                            }
                            while(!state)
                            {
                                state = map.isEmpty();
                                if(!flag1)
                                {
                                    if(!state)
                                    {
                                        list.add((EnchantmentLevel)WeightedRandom.pickRandom(random1, map.values()));
                                    }
                                    limit >>= 1;
                                    skipFilter = true;
                                    continue label0;
                                }
                            }
                            checkNext = false;
                        }
                    }
                    if(random1.nextInt(50) > limit)
                    {
                        return list;
                    }
                    skipFilter = false;
                }
            }
        }
        return list;
    }

    public static ItemStack2 addRandomEnchantment(Random random1, ItemStack2 itemstack, int i)
    {
        List list = buildEnchantmentList(random1, itemstack, i);
        boolean flag = itemstack.getItem() == Items.BOOK;
        boolean flag1 = flag;
        if(flag1)
        {
            itemstack.setItem(Items.ENCHANTED_BOOK);
        }
        if(list != null)
        {
            for(Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                EnchantmentLevel weightedrandomenchant = (EnchantmentLevel)iterator.next();
                if(flag1)
                {
                    Items.ENCHANTED_BOOK.writeItems(itemstack, weightedrandomenchant);
                } else
                {
                    itemstack.addEnchantment(weightedrandomenchant.enchantment, weightedrandomenchant.level);
                }
            }

        }
        return itemstack;
    }

    public static float getModifierFor(ItemStack2 itemstack, MobType enumcreaturetype)
    {
        floatSum.total = 0.0F;
        floatSum.context = enumcreaturetype;
        visitEnchants(floatSum, itemstack);
        return floatSum.total;
    }

    public static void notifyRemover(Entity2 entityliving, Entity pt)
    {
        EntityEnchantRemover ientitymodifier = removeApplier;
        removeApplier.source = pt;
        ientitymodifier.entity = entityliving;
        if(entityliving != null)
        {
            visitEnchantsAll(removeApplier, entityliving.getItems());
        }
        if(pt instanceof Player2)
        {
            visitEnchants(removeApplier, entityliving.getHeldItem());
        }
    }

    public static void notifyApplier(Entity2 entityliving, Entity pt)
    {
        EntityEnchantApplier ientitymodifier = addApplier;
        addApplier.entity = entityliving;
        ientitymodifier.source = pt;
        if(entityliving != null)
        {
            visitEnchantsAll(addApplier, entityliving.getItems());
        }
        if(entityliving instanceof Player2)
        {
            visitEnchants(addApplier, entityliving.getHeldItem());
        }
    }

    public static int computeSelectorModifier(ItemStack2 aitemstack[], Attribute2 selector)
    {
        levelSum.total = 0;
        levelSum.context = selector;
        visitEnchantsAll(levelSum, aitemstack);
        if(levelSum.total > 25)
        {
            levelSum.total = 25;
        } else
        if(levelSum.total < 0)
        {
            levelSum.total = 0;
        }
        return (levelSum.total + 1 >> 1) + random.nextInt((levelSum.total >> 1) + 1);
    }

    // Decrypts one entry of the string table and caches the result
    private static String decryptText(int i, long l)
    {
        try
        {
            int j = i ^ (int)(l & 0x7fffL) ^ 0x7c31;
            if(plainCache[j] == null)
            {
                Object aobj[];
                try
                {
                    Long threadId = Thread.currentThread().getId();
                    aobj = (Object[])threadCiphers.get(threadId);
                    if(aobj == null)
                    {
                        aobj = new Object[3];
                        aobj[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        aobj[1] = SecretKeyFactory.getInstance("DES");
                        aobj[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, aobj);
                    }
                }
                catch(Exception exception)
                {
                    throw new RuntimeException("flashy/oB", exception);
                }
                byte abyte0[] = new byte[8];
                abyte0[0] = (byte)(l >>> 56);
                for(int k = 1; k < 8; k++)
                {
                    abyte0[k] = (byte)(l << k * 8 >>> 56);
                }

                DESKeySpec desKeySpec = new DESKeySpec(abyte0);
                SecretKey secretKey = ((SecretKeyFactory)aobj[1]).generateSecret(desKeySpec);
                ((Cipher)aobj[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)aobj[2]);
                byte abyte1[] = cipherTexts[j].getBytes("ISO-8859-1");
                plainCache[j] = decodeBytes(((Cipher)aobj[0]).doFinal(abyte1));
            }
            return plainCache[j];
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    // Decodes a UTF-8 style byte sequence into a string
    private static String decodeBytes(byte abyte0[])
    {
        int i = 0;
        int length;
        char ac[] = new char[length = abyte0.length];
        for(int j = 0; j < length; j++)
        {
            int k = 255 & abyte0[j];
            if(k < 192)
            {
                ac[i++] = (char)k;
            } else
            if(k < 224)
            {
                char c1 = (char)((k & 31) << 6);
                j++;
                ac[i++] = (char)(c1 | (char)(abyte0[j] & 63));
            } else
            if(j < length - 2)
            {
                char c1 = (char)((k & 15) << 12);
                j++;
                char c2 = (char)(c1 | (char)(abyte0[j] & 63) << 6);
                j++;
                ac[i++] = (char)(c2 | (char)(abyte0[j] & 63));
            }
        }

        return new String(ac, 0, i);
    }

    // Links a call site whose target yields a decrypted string constant
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType type)
    {
        MutableCallSite site = new MutableCallSite(type);
        try
        {
            MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object aobj[] = new Object[3];
            aobj[0] = lookup;
            aobj[1] = site;
            aobj[2] = s;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, aobj), type));
        }
        catch(Exception exception)
        {
            throw new RuntimeException("flashy/oB" + " : " + s + " : " + type.toString(), exception);
        }
        return site;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable)
        throws T
    {
        throw (T)throwable;
    }

    private static String linkedText0(int p0, long p1)
    {
        CallLinkage linkage = CallLinkage.cells.get(0);
        if(linkage == null)
        {
            try
            {
                linkage = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            }
            catch(LinkageError linkageError)
            {
                linkage = CallLinkage.keep(0, null, linkageError);
            }
        }
        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
        }
        catch(Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle()
    {
        CallLinkage linkage = CallLinkage.cells.get(1);
        if(linkage == null)
        {
            try
            {
                linkage = CallLinkage.keep(1, MethodHandles.lookup().findStatic(EnchantmentHelper.class, "", bootstrapType()), null);
            }
            catch(ReflectiveOperationException reflectiveOperationException)
            {
                linkage = CallLinkage.keep(1, null, CallLinkage.failure(reflectiveOperationException));
            }
            catch(LinkageError linkageError)
            {
                linkage = CallLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapType()
    {
        Class<?> aclass[] = {
            MethodHandles.Lookup.class, String.class, MethodType.class
        };
        return MethodType.methodType(CallSite.class, aclass);
    }

    private static MethodType textType()
    {
        Class<?> aclass[] = {
            int.class, long.class
        };
        return MethodType.methodType(String.class, aclass);
    }

    private static String linkedText1(int p0, long p1)
    {
        CallLinkage linkage = CallLinkage.cells.get(2);
        if(linkage == null)
        {
            try
            {
                linkage = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            }
            catch(LinkageError linkageError)
            {
                linkage = CallLinkage.keep(2, null, linkageError);
            }
        }
        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
        }
        catch(Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String linkedText2(int p0, long p1)
    {
        CallLinkage linkage = CallLinkage.cells.get(3);
        if(linkage == null)
        {
            try
            {
                linkage = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            }
            catch(LinkageError linkageError)
            {
                linkage = CallLinkage.keep(3, null, linkageError);
            }
        }
        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
        }
        catch(Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String linkedText3(int p0, long p1)
    {
        CallLinkage linkage = CallLinkage.cells.get(4);
        if(linkage == null)
        {
            try
            {
                linkage = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            }
            catch(LinkageError linkageError)
            {
                linkage = CallLinkage.keep(4, null, linkageError);
            }
        }
        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
        }
        catch(Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    private static MethodHandle constantBootstrapHandle()
    {
        CallLinkage linkage = CallLinkage.cells.get(5);
        if(linkage == null)
        {
            try
            {
                linkage = CallLinkage.keep(5, MethodHandles.lookup().findStatic(EnchantmentHelper.class, "", constantType()), null);
            }
            catch(ReflectiveOperationException reflectiveOperationException)
            {
                linkage = CallLinkage.keep(5, null, CallLinkage.failure(reflectiveOperationException));
            }
            catch(LinkageError linkageError)
            {
                linkage = CallLinkage.keep(5, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType constantType()
    {
        Class<?> aclass[] = {
            MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class
        };
        return MethodType.methodType(Object.class, aclass);
    }

    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutablecallsite, String s, Object aobj[])
    {
        String s1 = decryptText(((Integer)aobj[0]).intValue(), ((Long)aobj[1]).longValue());
        MethodHandle methodhandle = MethodHandles.constant(String.class, s1);
        Class aclass[] = {
            int.class, long.class
        };
        mutablecallsite.setTarget(MethodHandles.dropArguments(methodhandle, 0, aclass));
        return s1;
    }

    private static String linkedText4(int p0, long p1)
    {
        CallLinkage linkage = CallLinkage.cells.get(6);
        if(linkage == null)
        {
            try
            {
                linkage = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            }
            catch(LinkageError linkageError)
            {
                linkage = CallLinkage.keep(6, null, linkageError);
            }
        }
        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
        }
        catch(Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String linkedText5(int p0, long p1)
    {
        CallLinkage linkage = CallLinkage.cells.get(7);
        if(linkage == null)
        {
            try
            {
                linkage = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            }
            catch(LinkageError linkageError)
            {
                linkage = CallLinkage.keep(7, null, linkageError);
            }
        }
        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
        }
        catch(Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String linkedText6(int p0, long p1)
    {
        CallLinkage linkage = CallLinkage.cells.get(8);
        if(linkage == null)
        {
            try
            {
                linkage = CallLinkage.keep(8, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            }
            catch(LinkageError linkageError)
            {
                linkage = CallLinkage.keep(8, null, linkageError);
            }
        }
        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
        }
        catch(Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String linkedText7(int p0, long p1)
    {
        CallLinkage linkage = CallLinkage.cells.get(9);
        if(linkage == null)
        {
            try
            {
                linkage = CallLinkage.keep(9, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            }
            catch(LinkageError linkageError)
            {
                linkage = CallLinkage.keep(9, null, linkageError);
            }
        }
        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
        }
        catch(Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String linkedText8(int p0, long p1)
    {
        CallLinkage linkage = CallLinkage.cells.get(10);
        if(linkage == null)
        {
            try
            {
                linkage = CallLinkage.keep(10, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            }
            catch(LinkageError linkageError)
            {
                linkage = CallLinkage.keep(10, null, linkageError);
            }
        }
        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
        }
        catch(Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String linkedText9(int p0, long p1)
    {
        CallLinkage linkage = CallLinkage.cells.get(11);
        if(linkage == null)
        {
            try
            {
                linkage = CallLinkage.keep(11, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            }
            catch(LinkageError linkageError)
            {
                linkage = CallLinkage.keep(11, null, linkageError);
            }
        }
        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
        }
        catch(Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    private static final class CallLinkage
    {

        final Object value;
        final LinkageError error;

        static Object constant(MethodHandle bootstrap, Object... args)
        {
            try
            {
                if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class)
                {
                    return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
                } else
                {
                    throw new BootstrapMethodError();
                }
            }
            catch(Error error)
            {
                throw error;
            }
            catch(Throwable throwable)
            {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception)
        {
            if(exception.getCause() instanceof LinkageError)
            {
                return (LinkageError)exception.getCause();
            } else
            {
                LinkageError linkageerror = new IncompatibleClassChangeError(exception.getMessage());
                if(exception instanceof IllegalAccessException)
                {
                    linkageerror = new IllegalAccessError(exception.getMessage());
                }
                if(exception instanceof NoSuchMethodException)
                {
                    linkageerror = new NoSuchMethodError(exception.getMessage());
                }
                if(exception instanceof NoSuchFieldException)
                {
                    linkageerror = new NoSuchFieldError(exception.getMessage());
                }
                linkageerror.initCause(exception.getCause() == null ? ((Throwable) (exception)) : exception.getCause());
                return linkageerror;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable)
            throws T
        {
            throw (T)throwable;
        }

        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(12);

        CallLinkage(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        static CallLinkage keep(int index, Object value, LinkageError error)
        {
            cells.compareAndSet(index, null, new CallLinkage(value, error));
            return cells.get(index);
        }

        Object get()
        {
            if(error != null)
            {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args)
        {
            try
            {
                Object result = bootstrap.invokeWithArguments(args);
                if(!(result instanceof CallSite))
                {
                    throw new ClassCastException();
                }
                if(!((CallSite)result).getTarget().type().equals(args[2]))
                {
                    throw new WrongMethodTypeException();
                } else
                {
                    return result;
                }
            }
            catch(Error error)
            {
                throw error;
            }
            catch(Throwable throwable)
            {
                throw new BootstrapMethodError(throwable);
            }
        }

    }


}
