/*
 * Supplies the building blocks of an on-device vault: one AES-256-GCM key in the Android Keystore,
 * a directory under the app's files dir, and a file and associated-data bytes for each section
 * name. Callers pass a section name, and any name outside allowedNames is mapped to "nodes", so
 * file paths and AAD always come from the fixed set. describeVault summarizes the directory and
 * clearVault deletes its contents. vaultMagic holds an 8-byte ASCII tag.
 */
package unnamed;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import kotlin.collections.SetsKt;

public abstract class VaultStorage {
   public static final byte[] vaultMagic;

   public static final Set allowedNames;

   public static final SecretKey getOrCreateKey() {
      try {
         KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
         // The Android Keystore has to be loaded, with a null parameter, before its entries can be
         // read.
         keyStore.load(null);
         KeyStore.Entry entry = keyStore.getEntry("rostam_learning_vault_aes256_v1", null);
         KeyStore.SecretKeyEntry secretEntry;
         // A missing alias, or an entry that is not a secret key, falls through to generating a
         // new key under the same alias.
         if (entry instanceof KeyStore.SecretKeyEntry) {
            secretEntry = (KeyStore.SecretKeyEntry)entry;
         } else {
            secretEntry = null;
         }

         if (secretEntry != null) {
            SecretKey existingKey = secretEntry.getSecretKey();
            return existingKey;
         } else {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            // Purpose 3 is ENCRYPT | DECRYPT (1 | 2). Because randomized encryption is required,
            // the keystore rejects a caller-supplied IV when encrypting, and the cipher generates
            // its own.
            KeyGenParameterSpec.Builder builder = (new KeyGenParameterSpec.Builder("rostam_learning_vault_aes256_v1", 3))
               .setBlockModes(new String[]{"GCM"})
               .setEncryptionPaddings(new String[]{"NoPadding"})
               .setKeySize(256)
               .setRandomizedEncryptionRequired(true);
            keyGenerator.init(builder.build());
            SecretKey newKey = keyGenerator.generateKey();
            return newKey;
         }
      } catch (Throwable thrown) {
         // Any failure, including checked keystore exceptions, is rethrown unchanged without being
         // wrapped.
         throw sneakyThrow(thrown);
      }
   }

   public static final File getVaultDir(Context context) {
      File dir = new File(context.getFilesDir(), "rostam_learning_vault");
      if (!dir.exists()) {
         dir.mkdirs();
      }

      return dir;
   }

   public static final Map describeVault(Context context) {
      File[] fileArray = getVaultDir(context).listFiles(new VaultFileFilter());
      List files;
      // listFiles returns null when the directory cannot be listed, and that case is reported as
      // an empty vault.
      if (fileArray != null) {
         FileOrderComparator comparator = new FileOrderComparator(1);
         if (fileArray.length != 0) {
            fileArray = Arrays.copyOf(fileArray, fileArray.length);
            if (fileArray.length > 1) {
               // The listing is sorted with FileOrderComparator before summing, so fileNames
               // follow that order.
               Arrays.sort(fileArray, comparator);
            }
         }
         files = Arrays.asList(fileArray);
      } else {
         files = Collections.emptyList();
      }

      Iterator iterator = files.iterator();

      long totalBytes;
      // Sums File.length over the listed files; a file removed after listing contributes 0.
      for(totalBytes = 0L; iterator.hasNext(); totalBytes += ((File)iterator.next()).length()) {
      }

      ArrayList fileNames = new ArrayList(CollectionConverter.collectionSizeOrDefault(files));
      Iterator nameIterator = files.iterator();
      while (nameIterator.hasNext()) {
         fileNames.add(((File)nameIterator.next()).getName());
      }

      // encrypted and algorithm are constant values and are not checked against the files
      // themselves.
      return MapBuilder.mapOf(new KeyValue[]{new KeyValue("encrypted", true), new KeyValue("algorithm", "AES-256-GCM (Android Keystore)"), new KeyValue("fileCount", files.size()), new KeyValue("totalBytes", totalBytes), new KeyValue("fileNames", fileNames), new KeyValue("storageScope", "\u062d\u0627\u0641\u0638\u0647 \u062e\u0635\u0648\u0635\u06cc \u0631\u0645\u0632\u0646\u06af\u0627\u0631\u06cc\u200c\u0634\u062f\u0647 \u062f\u0631\u0648\u0646 \u06af\u0648\u0634\u06cc")});
   }

   public static final byte[] buildAad(String name) {
      String section;
      // Uses the same fallback as getVaultFile, so a file and its AAD agree. Example: "events"
      // gives "rostam-android-learning:events:v1", while "foo" gives
      // "rostam-android-learning:nodes:v1".
      if (allowedNames.contains(name)) {
         section = name;
      } else {
         section = "nodes";
      }

      Charset charset = StandardCharsets.UTF_8;
      String aad = "rostam-android-learning:" + section + ":v1";
      byte[] bytes = aad.getBytes(charset);
      return bytes;
   }

   public static final File getVaultFile(Context context, String name) {
      Set names = allowedNames;
      String section = name;
      if (!names.contains(name)) {
         section = "nodes";
      }

      // Example: "manifest" maps to manifest.rlearn in the vault dir, and any unknown name maps to
      // nodes.rlearn, so different unknown names share one file.
      return new File(getVaultDir(context), section.concat(".rlearn"));
   }

   public static final boolean clearVault(Context context) {
      try {
         // Lists every entry without VaultFileFilter, so deletion covers every file in the
         // directory, not only vault files.
         File[] files = getVaultDir(context).listFiles();
         if (files != null) {
            File[] toDelete = files;
            int count = files.length;

            for(int i = 0; i < count; ++i) {
               // Each delete result is ignored, so a true return only means no exception was
               // thrown.
               toDelete[i].delete();
            }
         }

         return true;
      } catch (Exception e) {
         return false;
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      Charset charset = StandardCharsets.US_ASCII;
      byte[] magic = "RSTMLV01".getBytes(charset);
      vaultMagic = magic;
      // Fixed set of section names; getVaultFile and buildAad fall back to "nodes" for any other
      // name.
      allowedNames = SetsKt.setOf(new String[]{"manifest", "behavior-profile", "nodes", "events", "finance-summary"});
   }
}
