/*
 * Robolectric host settings that let getPackageArchiveInfo check an APK's signers as a device
 * would. Android verifies signatures over a memory-mapped file, which the JVM's module rules
 * refuse; reporting each file as incremental makes the framework read it with plain reads.
 * Robolectric's SigningInfo answers only the signers a test sets; an archive's own signers,
 * found by the framework, are answered when none were set.
 */
package ru.brisatia.brisatia;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.incremental.IncrementalManager;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

public final class ApkShadows {
    private ApkShadows() {
    }

    @Implements(value = IncrementalManager.class, isInAndroidSdk = false)
    public static class PlainReads {
        @Implementation
        protected static boolean isIncrementalFileFd(FileDescriptor fd) {
            return true;
        }
    }

    @Implements(SigningInfo.class)
    public static class ArchiveSigners extends ShadowSigningInfo {
        @RealObject private SigningInfo real;

        @Implementation
        @Override
        protected Signature[] getApkContentsSigners() {
            Signature[] set = super.getApkContentsSigners();
            return set != null ? set : reflector(Framework.class, real).getApkContentsSigners();
        }
    }

    @ForType(SigningInfo.class)
    interface Framework {
        @Direct
        Signature[] getApkContentsSigners();
    }
}
