/*
 * Puts an item stack into a named slot of an entity or of a block's container, and offers tab
 * completion for the arguments. execute reads a mode word, the target, a slot name resolved
 * through the static indexByName map, the item, then an optional count, meta and tag, and writes
 * the result through replaceSlot or setItem. Each literal text comes from a stringSiteN helper
 * whose call site runs linkString on first use: decodeString decrypts one entry of strings, and
 * the site is then rebound to return that text directly. The static initializer must finish first,
 * because it creates cache, strings and decoded before it builds indexByName from those same
 * helpers.
 */
package flashy;

import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CommandTable
extends AbstractCommand
{
    /**
     * Maps a slot name to its numeric index using the static indexByName table. A name that is not
     * a key raises a CommandException whose only format argument is that name. The lookup is an
     * exact key match, so case and spacing must match the registered names.
     */
    private int getIndex(String name) throws CommandException
    {

        // Each method XORs baseKey with its own constant pair to get a local key. Every helper
        // call below folds this key into its long argument, so the value each helper receives
        // depends on how baseKey was initialized.
        long key = baseKey^(0x4DD9BC18968705L^0x4DA5DA4A8163FFL);
        if(!this.indexByName.containsKey(name))
            throw new CommandException(stringSite14(-1005424916 ^ -1005443602,0xD52DCA060B796BC4L^0xBCBED3342E01F1FFL^key),new Object[]{name});

        // Values are always Integer, because the static initializer stores only Integer.valueOf
        // results.
        return (Integer)this.indexByName.get(name);

    }

    @Override
    public int arity()
    {

        return 2;

    }

    /**
     * The argument layout depends on args[0]. The entity form is mode, target, slot name, item,
     * then optional count, meta and tag text. In the block form, three coordinate words take the
     * place of the target, so the slot name moves from index 2 to index 4. For example, block-form
     * args {mode, 10, 64, -3, name, item, 5} write 5 items at the position buildRange builds from
     * 10, 64 and -3, with meta 0 and no tag.
     */
    @Override
    public void execute(CommandSender sender, String[] args) throws CommandException
    {

        long key = baseKey^(0x7F7EFB38478A6D5AL^0x7F7E96F64E299758L);
        // An empty argument array is rejected with a usage error before args[0] is read.
        if(args.length < 1)
            throw new CommandUsageException(stringSite15(-2030787749 ^ -2030770656,0x58937C09315E29CBL^0x41A23A6B1722236FL^key),new Object[0]);

        // mode 0 targets an entity, mode 1 a block
        int mode;
        // Mode words are compared with equals, so they are case-sensitive; any other first word is
        // a usage error.
        if(args[0].equals(stringSite16(-1976353619 ^ -1976344161,0x19926B0307727B6EL^0x1AF3E006A6A0E984L^key)))
            mode = 0;
        else if(args[0].equals(stringSite17(296125139 ^ 296144390,0xD4848251F8ED30D9L^0xA48671A3162733C4L^key)))
            mode = 1;
        else
            throw new CommandUsageException(stringSite18(-158455120 ^ -158462538,0x93C6F2C295C6F146L^0xE03C5C134B6F1993L^key),new Object[0]);

        int pos;
        // The minimum counts follow the layout. The block form needs mode, three coordinates, slot
        // name and item (6 arguments); the entity form needs mode, target, slot name and item (4).
        // pos is set to the index of the slot name.
        if(mode != 0)
        {
            if(args.length < 6)
                throw new CommandUsageException(stringSite19(-1996172954 ^ -1996170881,0x96D76C5016C95951L^0xE4F8CE7F18BD9E8AL^key),new Object[0]);

            pos = 4;
        }
        else
        {
            if(args.length < 4)
                throw new CommandUsageException(stringSite20(-1565979659 ^ -1565970429,0xFBAFA41CB1C5CFAAL^0x9D1871C95A4CBB85L^key),new Object[0]);

            pos = 2;
        }

        // After pos++, pos points at the item argument: 3 in the entity form, 5 in the block form.
        // The slot name is resolved before the item, so an unknown slot name is reported first.
        int indexSlot = this.getIndex(args[pos++]);
        ItemStack stack;

        try
        {
            // If resolveSpecial rejects the name, the error is raised again only when Block.byName
            // finds a block other than AIR under that name. For any other name the stack stays
            // null and is passed into ItemStack2.
            stack = resolveSpecial(sender,args[pos]);
        }
        catch(CommandSyntaxError ex)
        {
            if(Block.byName(args[pos]) != Blocks.AIR)
                throw ex;

            stack = null;
        }

        // Steps past the item. Count, meta and tag are each read only while arguments remain, so
        // they are optional but positional: a tag cannot be given without a count and a meta
        // before it.
        ++pos;
        int amount = 1;
        if(args.length > pos)
            amount = parseIntBetween(args[pos++],1,64);

        int meta = 0;
        // meta defaults to 0 and has no range check here.
        if(args.length > pos)
            meta = parseInt(args[pos++]);

        ItemStack2 slot = new ItemStack2(stack,amount,meta);
        if(args.length > pos)
        {
            // Everything from pos to the end goes to parseNode, so tag text spread over several
            // arguments arrives as one text. A JSON parse failure becomes a CommandException
            // carrying the parser's message.
            String json = parseNode(sender,args,pos).getText();
            try
            {
                slot.setTag(JsonParser2.parseObject(json));
            }
            catch(ActionException ex)
            {
                throw new CommandException(stringSite21(-1386221232 ^ -1386245326,0xE7276A9AD29269EEL^0xDA34CB5672DD445EL^key),new Object[]{ex.getMessage()});
            }
        }

        // When the built slot reports no item, setItem or replaceSlot receives null rather than
        // the ItemStack2 object.
        if(slot.getItem() == null)
            slot = null;

        if(mode != 0)
        {
            // The stat is set to 0 before any check that may throw, so a failed block-form run
            // leaves it at 0. Only the final setStat call raises it to amount.
            sender.setStat(EntryKey.AFFECTED_ITEMS,0);
            Vector32 loc = buildRange(sender,args,1,false);
            TileEntity tile = sender.getWorld().getTileEntity(loc);
            // The instanceof test is also false for null. Any block without an ItemSlots tile
            // entity produces an error that lists the three coordinates.
            if(tile == null || !(tile instanceof ItemSlots))
                throw new CommandException(stringSite22(-2033413401 ^ -2033394884,0xB6EC30D5748FD5FFL^0xBF30670D3E8BD3E4L^key),new Object[]{loc.getX(),loc.getY(),loc.getZ()});

            ItemSlots container = (ItemSlots)tile;
            // An index outside 0..getSlotCount()-1 writes nothing and throws nothing, and
            // execution still continues to the success lines below.
            if(indexSlot >= 0 && indexSlot < container.getSlotCount())
                container.setItem(indexSlot,slot);

        }
        else
        {
            // In the entity form the target is resolved from args[1] before the stat reset, so a
            // failed lookup leaves the stat unchanged.
            Entity entity = lookupObject(sender,args[1]);
            sender.setStat(EntryKey.AFFECTED_ITEMS,0);
            // Player containers are notified both before and after replaceSlot. The second
            // notification does not happen when replaceSlot fails, because the exception leaves
            // the method first.
            if(entity instanceof Player2)
                ((Player2)entity).container.notifyChanges();

            // A false result from replaceSlot becomes an error whose arguments are the index, the
            // count, and either the slot's display text or a fixed fallback text when the slot is
            // null.
            if(!entity.replaceSlot(indexSlot,slot))
                throw new CommandException(stringSite23(-1699124194 ^ -1699134997,0x60B3A582198182B8L^0x6D0CA39E60746096L^key),new Object[]{indexSlot,amount,(slot==null?stringSite24(1655046528 ^ 1655065424,0xDF7B26B3380023BDL^0xFB8F2BC7595026B0L^key):slot.getDisplayText())});

            if(entity instanceof Player2)
                ((Player2)entity).container.notifyChanges();

        }

        // Reached only when nothing above threw. The success event receives the same three
        // arguments as the replaceSlot failure message.
        sender.setStat(EntryKey.AFFECTED_ITEMS,amount);
        dispatchEvent(sender,this,stringSite25(947668069 ^ 947677427,0x94553A72529E1822L^0xB35B6C470787FB77L^key),new Object[]{indexSlot,amount,(slot==null?stringSite26(622049355 ^ 622043280,0x115497A41B19DE90L^0x638613CCBD27899FL^key):slot.getDisplayText())});

    }

    /**
     * completeNodes uses this for the second argument; it returns the player names of the running
     * Game instance.
     */
    protected String[] getDefaultNames()
    {

        return Game.getInstance().getPlayerNames();

    }

    /**
     * Picks completions from the number of arguments and the first word. The checks run in order
     * and the first match returns. Slot names are offered at length 3 and at length 5, and item
     * names at lengths 4 and 6, which are the slot and item positions of the two layouts in
     * execute.
     */
    @Override
    public List completeNodes(CommandSender sender, String[] args, Vector32 pos)
    {

        long key = baseKey^(0x5303177B69108C0DL^0x5303345EB311D232L);
        // With one argument, the two mode words are offered.
        if(args.length == 1)
        {
            String[] list1 = new String[]{stringSite27(1472459117 ^ 1472441439,0xF66DAAE7BC88A915L^0xF50C6F09CEF89FC2L^key),stringSite28(-1643877440 ^ -1643895562,0x5D897A34B8A94AADL^0x7B15E714397FEE61L^key)};
            return completeFrom(args,list1);
        }

        // With two arguments and a particular first word, the target is completed from
        // getDefaultNames.
        if(args.length == 2 && args[0].equals(stringSite29(-1877914 ^ -1899180,0xDD597CC5877FBE35L^0xDE38B92BF50F88E2L^key)))
            return completeFrom(args,this.getDefaultNames());

        // Lengths 2 to 4 cover the three coordinate words. completePosition is told that the first
        // coordinate sits at index 1 and is given the pos parameter.
        if(args.length >= 2 && args.length <= 4 && args[0].equals(stringSite30(1710828925 ^ 1710842280,0x88575D64C2D26379L^0xF855E07DFFBAC459L^key)))
            return this.completePosition(args,1,pos);

        // Slot-name completion draws on all keys of indexByName, including every numbered family.
        if(args.length == 3 && args[0].equals(stringSite31(934055622 ^ 934073332,0xD93E2A53C6D02021L^0xDA5FEFBDB4A016F6L^key)))
            return filterCompletions(args,this.indexByName.keySet());

        if(args.length == 5 && args[0].equals(stringSite32(1096341755 ^ 1096324142,0x38301735E49377FEL^0x4832AA2CD9FBD0DEL^key)))
            return filterCompletions(args,this.indexByName.keySet());

        // Item completion uses the keys of ItemStack.REGISTRY.
        if(args.length == 4 && args[0].equals(stringSite33(1946108373 ^ 1946098919,0xBF112CCADF4E25EBL^0xBC70E924AD3E133CL^key)))
            return filterCompletions(args,ItemStack.REGISTRY.getKeys());

        if(args.length == 6 && args[0].equals(stringSite34(-1873057923 ^ -1873073240,0x6DDAFAC7B2514A87L^0x1DD847DE8F39EDA7L^key)))
            return filterCompletions(args,ItemStack.REGISTRY.getKeys());

        // No rule matched, for example at seven or more arguments, so null is returned and no
        // suggestions are offered.
        return null;

    }

    /**
     * Comes from the same string helpers as every other literal. The key is computed inline
     * because this method has no local key variable.
     */
    @Override
    public String getName()
    {

        return stringSite35(-885682348 ^ -885678323,0x3AA0B480E4EE0A2BL^0x2E494E4A400B6E5BL^(baseKey^(0x12B0E26F956BA24L^0x12B13E4B9497BC3L)));

    }

    /**
     * Returns true only when there is at least one argument, the first equals one fixed word, and
     * pos is 1, the argument right after that word.
     */
    @Override
    public boolean acceptsArgs(String[] args, int pos)
    {

        long key = baseKey^(0xDD81D4064D7B779L^0xDD8540E775380EAL);
        if(args.length <= 0)
            return false;

        if(!args[0].equals(stringSite37(-517811676 ^ -517809816,0x4ED384E190A50F19L^0x373CA2A4CA658600L^key)))
            return false;

        return pos == 1;

    }

    /**
     * Returns the fixed usage text from the string table; sender is not consulted.
     */
    @Override
    public String getUsage(CommandSender sender)
    {

        return stringSite36(465128252 ^ 465136698,0xC6416C03F0C1A148L^0xB5BBBB1666AAF304L^(baseKey^(0x31891EC716CEFEF9L^0x31890ACD57AFBE62L)));

    }

    /**
     * Encrypted texts, one per table slot, filled once by the static initializer. They are held as
     * chars 0..255 so that ISO-8859-1 getBytes gives back the raw bytes.
     */
    private static final String[] strings;
    /**
     * Lazy cache parallel to strings: decodeString stores each decrypted text at the same index.
     * Two threads that find the same slot null may both decrypt it before one stores the result.
     */
    private static final String[] decoded;
    /**
     * Maps slot names to Integer indices through a raw Map. Built in the static initializer, read
     * by getIndex and completeNodes.
     */
    private static final Map indexByName;
    /**
     * Static initializers run in textual order, so baseKey is already computed when the static
     * block below derives its key from it.
     */
    private static final long baseKey = CallSiteCell.create(0xD6147D7710213BB0L^0x86D6BB7E0820D57FL,0x5729B03567AD685FL^0x84A2736F8F9ABCE9L,MethodHandles.lookup().lookupClass()).derive(0xFCC394BC0196943FL^0xFCC358DC3830F738L);

    /**
     * Maps a thread id to that thread's array of Cipher, SecretKeyFactory and IV, so decodeString
     * reuses these objects instead of creating them on every call.
     */
    private final static Map cache;
    /**
     * Turns decrypted bytes into chars using the one-, two- and three-byte forms of UTF-8. A lead
     * byte below 192 is a char on its own, 192..223 starts a two-byte form, and higher values
     * start a three-byte form. For example, 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9, and 0xE2 0x82
     * 0xAC gives (0x2<<12)|(0x02<<6)|0x2C = 0x20AC.
     */
    private static String decodeBytes(byte[] bytes)
    {
      int i = 0;
      // The byte count is an upper bound on the char count, because each char uses at least one
      // byte; i counts the chars actually written.
      char[] chars = new char[bytes.length];
      int j = bytes.length;
      for (int k = 0; k < j;)
      {
        int m;
        if ((m = 0xFF & bytes[k]) < 192) {
          chars[(i++)] = ((char)m);
        } else if (m < 224) {
          chars[(i++)] = ((char)((m & 0x1F) << '\006' | bytes[(++k)] & 0x3F));
        } else if (k < j - 2) {
          chars[(i++)] = ((char)((m & 0xF) << '\f' | (bytes[(++k)] & 0x3F) << '\006' | bytes[(++k)] & 0x3F));
        }
        // Steps past the lead byte; the branches above have already moved k over any continuation
        // bytes.
        k++;
      }
      return new String(chars, 0, i);
    }
    /**
     * Returns the text for one string site. The table slot is chosen by XORing i with a masked
     * part of x and a fixed value, and x itself, split into eight bytes, becomes the DES key. The
     * first request for a slot decrypts strings[idx] with DES in CBC mode with PKCS5 padding and
     * stores the result in decoded; later requests return the stored text.
     */
    private static String decodeString(int i, long x) {
      try {

        // idx must land in 0..29, the length of strings and decoded, or the array access below
        // throws.
        int idx = i ^ (int)(x & (0x2289B847309D2088L^0x2289B847309D5F77L)) ^ (1644815441 ^ 1644793295);

        if(decoded[idx] == null) {

          Object[] objs;
          try {

            // Cipher objects are not shared between threads: each thread id gets its own array,
            // created on that thread's first miss.
            Long tid = Thread.currentThread().getId();
            objs = (Object[]) cache.get(tid);
            if (objs == null) {
              objs = new Object[3];
              objs[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
              objs[1] = SecretKeyFactory.getInstance("DES");
              // An 8-byte zero IV, the same one the static initializer uses.
              objs[2] = new IvParameterSpec(new byte[8]);

              cache.put(tid, objs);
            }
          } catch (Exception e) {
            throw new RuntimeException("flashy/nd", e);
          }

          byte[] arr = new byte[8];
          // Splits x into big-endian bytes: arr[0] is the top byte and arr[c+1] the next ones
          // down. So x = 0x0102030405060708 gives bytes 01 through 08, which DESKeySpec reads as
          // the key.
          arr[0] = (byte)(x >>> 56);
          for(int c=0;c<7;c++) {
            arr[(c+1)] = (byte)(x << 8 * (c + 1) >>> 56);
          }
          DESKeySpec ks = new DESKeySpec(arr);
          // The following init uses mode 2, Cipher.DECRYPT_MODE. The cipher is re-initialized on
          // every miss because each site may carry a different key.
          SecretKey sk = ((SecretKeyFactory) objs[1]).generateSecret(ks);
          ((Cipher) objs[0]).init(2, sk, (IvParameterSpec) objs[2]);

          // ISO-8859-1 turns each char 0..255 into exactly one byte, recovering the cipher bytes
          // held in the string.
          byte[] bytes = strings[idx].getBytes("ISO-8859-1");
          decoded[idx] = decodeBytes(((Cipher) objs[0]).doFinal(bytes));
        }
        return decoded[idx];
      } catch (Throwable t) {
        // Any failure, including a bad key or bad padding, passes through rethrow unchanged
        // instead of being wrapped.
        throw rethrow(t);
      }
    }
    
    static {
      // The static block's own key, derived from baseKey like the per-method keys; its big-endian
      // bytes form the DES key for the packed tables.
      long key = baseKey^0x1E692C4FEC5FEE19L^0x1E691059B70F6B95L;
      
      try {
          // cache must exist before any helper call below, because every helper ends in
          // decodeString, which reads it.
          cache = new HashMap(13);
          Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
          // 2 is Cipher.DECRYPT_MODE.
          int mode = 2;
          SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");

          byte[] arr = new byte[8];
          arr[0] = (byte)(key >>> 56);
          for(int c=0;c<7;c++) {
            arr[(c+1)] = (byte)(key << 8 * (c + 1) >>> 56);
          }
          DESKeySpec ks = new DESKeySpec(arr);
          SecretKey sk = factory.generateSecret(ks);
          cipher.init(mode, sk, new IvParameterSpec(new byte[8]));

          // two packed tables of length-prefixed chunks, decrypted one after the other
          String[] ret = new String[30];
          int off1 = 0;
          String s = "";
          int len = "".length();
          // The first chunk of the first table is 40 chars long; the length of each later chunk is
          // given by the char just before it.
          int cnt = 40;
          int off2 = -1;
          // The outer loop walks the first table. When that table ends, the inner loop switches s
          // to the second table, whose first chunk is 48 chars, and keeps looping itself while
          // secondTable is set. The end of the second table breaks out of both loops.
          outer:while (true) {
            off2++;
            String s1 = s.substring(off2, off2 + cnt);
            boolean secondTable = false;
            while (true) {
              // Each decrypted chunk is interned and appended to ret in order, so ret[k] is the
              // k-th chunk across both tables. The 30 slots of ret limit the total number of
              // chunks.
              String result = decodeBytes(cipher.doFinal(s1.getBytes("ISO-8859-1"))).intern();
              ret[off1++] = result;
              // off2 now points at the length char of the next chunk, if there is one; the
              // increment before the next substring skips that char.
              if ((off2 += cnt) < len) {
                cnt = s.charAt(off2);
                if (!secondTable)
                  continue outer;
              } else {
                if (secondTable)
                  break outer;
                s = "";
                len = "".length();
                cnt = 48;
                off2 = -1;
              }
              off2++;
              s1 = s.substring(off2, off2 + cnt);
              secondTable = true;
            }
          }
          // strings gets the chunk array as it is; decodeString later indexes into it with the idx
          // it computes.
          strings = ret;

          // decoded has the same length as strings. It must be assigned before the helper calls
          // below, because decodeString writes into it.
          decoded = new String[30];

          // Six families of numbered names map to the index ranges 0..53, 0..8, 9..35, 200..226,
          // 300..307 and 500..514. For example, the third family's name ending in 4 maps to 9+4 =
          // 13. The first two ranges overlap, so different names can share an index.
          indexByName = Maps.newHashMap();
          for(int index = 0;index < 54;index++)
            indexByName.put(new StringBuilder().append(stringSite0(1815744868 ^ 1815761833,0x8FF9EDF3D1E9AECCL^0xAB9294E0EA745C55L^key)).append(index).toString(),Integer.valueOf(index));
          for(int index = 0;index < 9;index++)
            indexByName.put(new StringBuilder().append(stringSite1(-294368290 ^ -294380338,0xFDC320C18332195DL^0xD5080F19AE5A7E0AL^key)).append(index).toString(),Integer.valueOf(index));
          for(int index = 0;index < 27;index++)
            indexByName.put(new StringBuilder().append(stringSite2(-347039451 ^ -347026243,0xC7AF40638FA30AB7L^0xCF6D8D05D423EF71L^key)).append(index).toString(),Integer.valueOf(9+index));
          for(int index = 0;index < 27;index++)
            indexByName.put(new StringBuilder().append(stringSite3(954119417 ^ 954109153,0x3CDA4FA68F3D667BL^0x16AC0CE6DE46E20L^key)).append(index).toString(),Integer.valueOf(200+index));
          for(int index = 0;index < 8;index++)
            indexByName.put(new StringBuilder().append(stringSite4(963643076 ^ 963648915,0x41B68E74FF75A7E2L^0x63BCBC7319030CF0L^key)).append(index).toString(),Integer.valueOf(300+index));
          for(int index = 0;index < 15;index++)
            indexByName.put(new StringBuilder().append(stringSite5(-1261540034 ^ -1261541168,0x1EE83917B4C8962AL^0x24BFC33F219A394L^key)).append(index).toString(),Integer.valueOf(500+index));
          // Eight single names follow, mapped to 99 to 103, 400, 401 and 499. put overwrites, so a
          // name repeated here would keep only its last index.
          indexByName.put(stringSite6(-1994118300 ^ -1994114874,0x56AB784374806623L^0x11B4504E066A45D8L^key),Integer.valueOf(99));
          indexByName.put(stringSite7(1658151473 ^ 1658139102,0x44B341843EF8BA99L^0x44913BB571CFD932L^key),Integer.valueOf(103));
          indexByName.put(stringSite8(410998286 ^ 410997364,0x35FE36AF73619442L^0x54BE9E8491A6A067L^key),Integer.valueOf(102));
          indexByName.put(stringSite9(471882851 ^ 471871508,0x4B917958B30C278FL^0xDC4E116DA99FBA0L^key),Integer.valueOf(101));
          indexByName.put(stringSite10(623262450 ^ 623274786,0xBA544E5CDDE35D35L^0xA7A361C00802BCADL^key),Integer.valueOf(100));
          indexByName.put(stringSite11(-1162317961 ^ -1162337805,0xE7D070B63A7A510L^0x2D5ADCB559695BC6L^key),Integer.valueOf(400));
          indexByName.put(stringSite12(-1139920633 ^ -1139932823,0x21250E6AC45F5584L^0x36426F9303F255A1L^key),Integer.valueOf(401));
          indexByName.put(stringSite13(-1556436154 ^ -1556420470,0x25AB90EB9372E15FL^0x64CFC4C70CAF12C8L^key),Integer.valueOf(499));
        } catch (Throwable t) {
          // A failure here leaves the initializer, so the class fails to initialize, and later
          // uses of it raise errors.
          throw rethrow(t);
        }

    }

    /**
     * Resolves a handle to a static method of this class typed (Lookup, String, MethodType)
     * CallSite and keeps it in cell 1; every string helper passes it to CallLinkage.site. A lookup
     * failure is kept too, converted to a LinkageError, so later calls throw that error instead of
     * retrying.
     */
    private static MethodHandle bootstrapHandle0()
    {
      CallLinkage cell = CallLinkage.cells.get(1);
      if (cell == null) {
        try
        {
          cell = CallLinkage.keep(1, MethodHandles.lookup().findStatic(CommandTable.class, "", bootstrapType0()), null);
        }
        catch (ReflectiveOperationException failure)
        {
          cell = CallLinkage.keep(1, null, CallLinkage.failure(failure));
        }
        catch (LinkageError failure)
        {
          cell = CallLinkage.keep(1, null, failure);
        }
      }
      return (MethodHandle)cell.get();
    }

    /**
     * The (Lookup, String, MethodType) CallSite type, used both to look up the bootstrap method
     * and to describe what it returns.
     */
    private static MethodType bootstrapType0() {

      Class[] paramTypes = new Class[3];
      paramTypes[0] = MethodHandles.Lookup.class;
      paramTypes[1] = String.class;
      paramTypes[2] = MethodType.class;

      return MethodType.methodType(CallSite.class, paramTypes);
    }

    /**
     * Same caching as bootstrapHandle0, but in cell 39 and for the (Lookup, MutableCallSite,
     * String, Object[]) Object shape that linkString has. bootstrapSite binds the first three
     * arguments of this handle.
     */
    private static MethodHandle bootstrapHandle1()
    {
      CallLinkage cell = CallLinkage.cells.get(39);
      if (cell == null) {
        try
        {
          cell = CallLinkage.keep(39, MethodHandles.lookup().findStatic(CommandTable.class, "", bootstrapType2()), null);
        }
        catch (ReflectiveOperationException failure)
        {
          cell = CallLinkage.keep(39, null, CallLinkage.failure(failure));
        }
        catch (LinkageError failure)
        {
          cell = CallLinkage.keep(39, null, failure);
        }
      }
      return (MethodHandle)cell.get();
    }
    
    private static MethodType bootstrapType2() {

      Class[] paramTypes = new Class[4];
      paramTypes[0] = MethodHandles.Lookup.class;
      paramTypes[1] = MutableCallSite.class;
      paramTypes[2] = String.class;
      paramTypes[3] = Object[].class;

      return MethodType.methodType(Object.class, paramTypes);
    }
    
    /**
     * Throws t unchanged while the compiler treats it as an unchecked T, so checked exceptions
     * pass without being declared. The RuntimeException return type lets callers write throw
     * rethrow(t), so the compiler sees that branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T) t;
    }

    /**
     * Runs on the first call through a string site; args holds that call's (int, long) pair, boxed
     * by the collector bootstrapSite set up. It decodes the text, then retargets the site to a
     * constant handle with two dropped parameters, which keeps the (int, long) String type. Later
     * calls therefore return s without decoding again.
     */
    private static Object linkString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {

      int i = ((Integer)args[0]).intValue();
      long l = ((Long)args[1]).longValue();
      String s = decodeString(i,l);
      MethodHandle target = MethodHandles.constant(String.class,s);
      Class[] array = new Class[2];
      array[0] = int.class;
      array[1] = long.class;
      target = MethodHandles.dropArguments(target, 0, array);
      site.setTarget(target);
      return s;
    }

    
    /**
     * The (int, long) String type shared by every string call site; the invokeExact calls in the
     * helpers must match it exactly.
     */
    private static MethodType bootstrapType1() {
      Class[] paramTypes = new Class[2];
      paramTypes[0] = int.class;
      paramTypes[1] = long.class;

      return MethodType.methodType(String.class, paramTypes);
     }

    /**
     * Each stringSiteN keeps its call site in CallLinkage cell N+1, except stringSite0, which uses
     * cell 0. Cells 1 and 39 hold the bootstrap handles, so 40 cells cover everything. This helper
     * gives the first mode word, the one that selects mode 0 in execute. A LinkageError while
     * creating the site is kept and thrown again on every later call.
     */
    private static String stringSite16(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(17);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(17, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(17, null, failure);
        }
      }
      try
      {
        // invokeExact needs the static type (int, long) String, which the int and long parameters
        // and the String cast supply. Anything the target throws passes out unchanged through
        // CallLinkage.pass.
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }


    /**
     * Cell 25; gives the fallback text used in the replaceSlot failure message when the slot value
     * is null.
     */
    private static String stringSite24(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(25);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(25, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(25, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 38, the last string cell, directly below cell 39 of bootstrapHandle1. It gives the word
     * acceptsArgs compares against.
     */
    private static String stringSite37(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(38);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(38, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(38, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * The only helper whose cell is not its number plus one, because cell 1 belongs to
     * bootstrapHandle0. It gives the prefix of the family mapped to 0..53.
     */
    private static String stringSite0(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(0);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(0, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 2; gives the prefix of the family mapped to 0..8.
     */
    private static String stringSite1(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(2);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(2, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 3; gives the prefix of the family mapped to 9..35.
     */
    private static String stringSite2(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(3);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(3, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 4; gives the prefix of the family mapped to 200..226.
     */
    private static String stringSite3(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(4);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(4, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 5; gives the prefix of the family mapped to 300..307.
     */
    private static String stringSite4(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(5);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(5, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 6; gives the prefix of the family mapped to 500..514.
     */
    private static String stringSite5(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(6);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(6, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 7; gives the single name mapped to 99.
     */
    private static String stringSite6(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(7);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(7, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 8; gives the single name mapped to 103.
     */
    private static String stringSite7(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(8);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(8, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(8, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 9; gives the single name mapped to 102.
     */
    private static String stringSite8(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(9);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(9, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(9, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 10; gives the single name mapped to 101.
     */
    private static String stringSite9(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(10);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(10, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(10, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 11; gives the single name mapped to 100.
     */
    private static String stringSite10(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(11);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(11, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(11, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 12; gives the single name mapped to 400.
     */
    private static String stringSite11(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(12);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(12, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(12, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 13; gives the single name mapped to 401.
     */
    private static String stringSite12(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(13);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(13, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(13, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 14; gives the single name mapped to 499.
     */
    private static String stringSite13(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(14);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(14, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(14, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 15; gives the message getIndex uses for an unknown slot name.
     */
    private static String stringSite14(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(15);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(15, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(15, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 16; gives the usage text for an empty argument array.
     */
    private static String stringSite15(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(16);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(16, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(16, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 18; gives the second mode word, the one that selects mode 1 in execute.
     */
    private static String stringSite17(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(18);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(18, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(18, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 19; gives the usage text for an unknown mode word.
     */
    private static String stringSite18(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(19);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(19, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(19, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 20; gives the usage text when the block form has fewer than 6 arguments.
     */
    private static String stringSite19(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(20);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(20, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(20, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 21; gives the usage text when the entity form has fewer than 4 arguments.
     */
    private static String stringSite20(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(21);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(21, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(21, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 22; gives the message for a tag that fails to parse.
     */
    private static String stringSite21(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(22);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(22, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(22, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 23; gives the message for a position without an ItemSlots tile entity.
     */
    private static String stringSite22(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(23);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(23, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(23, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 24; gives the message for a failed replaceSlot.
     */
    private static String stringSite23(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(24);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(24, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(24, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 26; gives the text of the success event.
     */
    private static String stringSite25(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(26);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(26, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(26, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 27; gives the null-slot fallback used in the success event.
     */
    private static String stringSite26(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(27);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(27, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(27, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 28; gives one of the two words offered for the first argument.
     */
    private static String stringSite27(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(28);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(28, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(28, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 29; gives the other word offered for the first argument.
     */
    private static String stringSite28(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(29);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(29, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(29, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 30; gives the first word for which the second argument completes to player names.
     */
    private static String stringSite29(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(30);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(30, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(30, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 31; gives the first word for which arguments 2 to 4 complete as a position.
     */
    private static String stringSite30(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(31);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(31, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(31, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 32; gives the first word for which the third argument completes to slot names.
     */
    private static String stringSite31(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(32);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(32, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(32, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 33; gives the first word for which the fifth argument completes to slot names.
     */
    private static String stringSite32(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(33);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(33, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(33, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 34; gives the first word for which the fourth argument completes to item names.
     */
    private static String stringSite33(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(34);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(34, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(34, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 35; gives the first word for which the sixth argument completes to item names.
     */
    private static String stringSite34(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(35);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(35, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(35, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 36; gives the command name.
     */
    private static String stringSite35(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(36);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(36, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(36, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Cell 37; gives the usage text.
     */
    private static String stringSite36(int sid, long x)
    {
      CallLinkage call = CallLinkage.cells.get(37);
      if (call == null) {
        try
        {
          call = CallLinkage.keep(37, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
        }
        catch (LinkageError failure)
        {
          call = CallLinkage.keep(37, null, failure);
        }
      }
      try
      {
        return (String)((CallSite)call.get()).getTarget().invokeExact(sid, x);
      }
      catch (Throwable th)
      {
        throw CallLinkage.pass(th);
      }
    }

    /**
     * Creates the MutableCallSite for one string helper. Its first target is the bootstrapHandle1
     * handle with lookup, site and name bound in front and the call's own arguments gathered into
     * an Object[]. explicitCastArguments adapts the Object result to String. Any failure becomes a
     * RuntimeException whose message includes the site name and type.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type)
    {
      MutableCallSite site = new MutableCallSite(type);
      try
      {
        MethodHandle boot = bootstrapHandle1();
        Object[] pre = new Object[3];
        pre[0] = lookup;
        pre[1] = site;
        pre[2] = name;
        // asCollector must come first: it turns the trailing Object[] parameter into
        // type.parameterCount() separate parameters, two for (int, long), and insertArguments then
        // binds the three leading ones.
        boot = boot.asCollector(Object[].class, type.parameterCount());
        boot = MethodHandles.insertArguments(boot, 0, pre);
        site.setTarget(MethodHandles.explicitCastArguments(boot, type));
      }
      catch (Exception ex)
      {
        throw new RuntimeException(new StringBuilder().append("flashy/nd").append(" : ").append(name).append(" : ").append(type.toString()).toString(), ex);
      }
      return site;
    }

    /**
     * Holds one resolved value or LinkageError per cell, shared by all threads through cells. Once
     * a cell is set it is never replaced.
     */
    private static final class CallLinkage
    {
      static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(40);
      final Object value;
      final LinkageError error;

      CallLinkage(Object value, LinkageError error)
      {
        this.value = value;
        this.error = error;
      }

      /**
       * compareAndSet stores call only while the cell is still null. If two threads link the same
       * cell at once, both get back the object stored first, and the other object is dropped.
       */
      static CallLinkage keep(int pos, Object value, LinkageError error)
      {
        CallLinkage call = new CallLinkage(value, error);
        cells.compareAndSet(pos, null, call);
        return cells.get(pos);
      }

      /**
       * Throws the stored error on every call, so a failed link fails the same way each time.
       */
      Object get()
      {
        if (this.error != null) {
          throw this.error;
        }
        return this.value;
      }

      /**
       * Runs a bootstrap handle and checks that it returned a CallSite whose target type equals
       * args[2], the requested MethodType; args arrives as (lookup, name, type) from the helpers.
       * Errors pass through unchanged; any other throwable is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle boot, Object... args)
      {
        Object site;
        try
        {
          site = boot.invokeWithArguments(args);
          if (!(site instanceof CallSite)) {
            throw new ClassCastException();
          }
          if (!((CallSite)site).getTarget().type().equals(args[2])) {
            throw new WrongMethodTypeException();
          }
        }
        catch (Error ex)
        {
          throw ex;
        }
        catch (Throwable th)
        {
          throw new BootstrapMethodError(th);
        }
        return site;
      }

      /**
       * Runs a bootstrap handle that must have at least two parameters with a Lookup first. The
       * result passes through MethodHandles.identity for the class in args[2], so a result of
       * another class fails that call's cast.
       */
      static Object constant(MethodHandle boot, Object... args)
      {
        try
        {
          if ((boot.type().parameterCount() < 2) || (boot.type().parameterType(0) != MethodHandles.Lookup.class)) {
            throw new BootstrapMethodError();
          }
          return MethodHandles.identity((Class)args[2]).invoke(boot.invokeWithArguments(args));
        }
        catch (Error ex)
        {
          throw ex;
        }
        catch (Throwable th)
        {
          throw new BootstrapMethodError(th);
        }
      }

      /**
       * Converts a reflective lookup failure into a LinkageError. A LinkageError cause is returned
       * as it is. Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException
       * become the matching Error types, and anything else becomes IncompatibleClassChangeError,
       * with the original cause attached, or the exception itself when it has no cause.
       */
      static LinkageError failure(ReflectiveOperationException ex)
      {
        if (ex.getCause() instanceof LinkageError) {
          return (LinkageError)ex.getCause();
        }
        LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
        if (ex instanceof IllegalAccessException) {
          error = new IllegalAccessError(ex.getMessage());
        }
        if (ex instanceof NoSuchMethodException) {
          error = new NoSuchMethodError(ex.getMessage());
        }
        if (ex instanceof NoSuchFieldException) {
          error = new NoSuchFieldError(ex.getMessage());
        }
        error.initCause(ex.getCause() == null ? ex : ex.getCause());
        return error;
      }

      /**
       * The same unchecked rethrow as rethrow, used by the string helpers when a call-site target
       * throws.
       */
      static <T extends Throwable> RuntimeException pass(Throwable th) throws T
      {
        throw (T) th;
      }
    }

    public static boolean assertionsDisabled;
}
