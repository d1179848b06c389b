/*
 * Holds one value read from a remote origin, with an optional on-disk cache per subclass whose
 * files are encrypted with an AES key kept in Eclipse secure storage. Callers use content() or
 * fetch(). The first fetch with a Serializer tries the cache, and on a hit publishes the cached
 * value and starts a forked fetch from origin; otherwise it calls the subclass's read(). A changed
 * value is broadcast to attached listeners as a ContentEvent, and origin results are written back
 * to the cache. After the first fetch, an optional BackgroundFetcher repeats fetches on a fixed
 * delay until dispose().
 */
package oracle.eclipse.tools.cloud;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import oracle.eclipse.tools.common.util.ObjectUtil;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.ListenerContext;
import org.eclipse.sapphire.LocalizableText;
import org.eclipse.sapphire.Text;

/**
 * Subclasses implement read() to get the value from its origin and may override normalize() to
 * merge a fresh value with the one already held.
 */
public abstract class RemoteData<T>
{
    /**
     * Message of the IllegalStateException thrown by assertNotDisposed; {0} is filled with the
     * runtime subclass's simple name.
     */
    @Text( "{0} already disposed" )
    private static LocalizableText alreadyDisposedMessage;
    
    static
    {
        // Binds the @Text fields of this class to their localized strings, so
        // alreadyDisposedMessage is usable before any instance checks disposal.
        LocalizableText.init( RemoteData.class );
    }

    /**
     * Entries not accessed for longer than this are pruned: 1000 ms × 60 × 60 × 24 × 7 =
     * 604,800,000 ms, which is seven days. The l suffix makes the whole product long arithmetic.
     */
    private static final long CACHE_EXPIRATION = 1000l * 60 * 60 * 24 * 7;
    /**
     * One key shared by every cache. It is null when loading it failed, and then encrypt and
     * decrypt log and return null, so nothing is written to or read back from disk.
     */
    private static final SecretKeySpec cacheEncryptionKey;
    /**
     * One Cache per concrete subclass, keyed by runtime class, created lazily in fetch while
     * holding this map's lock.
     */
    private static final Map<Class<?>,Cache> caches;
    
    static
    {
        byte[] key = null;

        try
        {
            // The key is kept in a secure-storage node named after this class, so it survives
            // restarts and the cache files stay readable across sessions.
            final ISecurePreferences prefs = SecurePreferencesFactory.getDefault().node( RemoteData.class.getName() );
            key = prefs.getByteArray( "CacheEncryptionKey", null );
            
            // A missing key, or one that is not 16 bytes (128 bits), is replaced by a new key.
            // Files written under the old key then fail to decrypt and are dropped when read.
            if( key == null || key.length != 16 )
            {
                final KeyGenerator keyGenerator = KeyGenerator.getInstance( "AES" );
                keyGenerator.init( 128 );
                key = keyGenerator.generateKey().getEncoded();
                
                // The third argument asks secure storage to encrypt the stored value, and flush
                // persists it at once.
                prefs.putByteArray( "CacheEncryptionKey", key, true );
                prefs.flush();
            }
        }
        catch( Exception e )
        {
            // Failure before a key is obtained leaves key null and disables the cache. Failure
            // while storing a newly generated key still uses that key for this session only.
            CloudPlugin.log( e );
        }
        
        cacheEncryptionKey = key == null ? null : new SecretKeySpec( key, "AES" );
        caches = new HashMap<Class<?>,Cache>();
    }
    
    private String label;
    private T content;
    /**
     * True after the last origin read threw. False after a successful read from the cache or from
     * origin.
     */
    private boolean fetchFailed = false;
    private ListenerContext listeners;
    private Serializer<T> serializer;
    private BackgroundFetcher backgroundFetcher;
    /**
     * Makes sure the background fetcher is activated only once, by the first fetch to finish.
     */
    private boolean backgroundFetcherActivated;
    /**
     * Makes sure the cache is consulted only on the first fetch. Every later fetch, including the
     * forked one after a cache hit, goes to origin.
     */
    private boolean initializedFromCache;
    private boolean disposed;
    
    public RemoteData( final String label )
    {
        this( label, null );
    }

    public RemoteData( final String label,
                       final Serializer<T> serializer )
    {
        this( label, serializer, null );
    }
    
    /**
     * Both serializer and backgroundFetcher may be null. Without a serializer nothing is cached,
     * and without a fetcher there is no periodic refresh.
     */
    public RemoteData( final String label,
                       final Serializer<T> serializer,
                       final BackgroundFetcher backgroundFetcher )
    {
        this.label = label;
        this.serializer = serializer;
        this.backgroundFetcher = backgroundFetcher;
    }

    public final String label()
    {
        synchronized( this )
        {
            assertNotDisposed();
            return this.label;
        }
    }

    /**
     * Runs a synchronous fetch when nothing is held, so the caller blocks on the origin. The
     * result is still null if that fetch failed.
     */
    public final T content()
    {
        if( ! available() )
        {
            fetch();
        }
        
        synchronized( this )
        {
            assertNotDisposed();
            return this.content;
        }
    }
    
    /**
     * Content counts as present only when it is non-null, so a fetch that yields null looks the
     * same as no fetch at all.
     */
    public final boolean available()
    {
        synchronized( this )
        {
            assertNotDisposed();
            return this.content != null;
        }
    }

    public final boolean fetchFailed()
    {
        synchronized( this )
        {
            assertNotDisposed();
            return this.fetchFailed;
        }
    }
    
    /**
     * Does not reset initializedFromCache, so the next fetch after clear() skips the cache and
     * reads from origin.
     */
    public final void clear()
    {
        boolean changed;
        
        synchronized( this )
        {
            // available() throws IllegalStateException if this object is already disposed.
            changed = available();
            this.content = null;
        }
        
        if( changed )
        {
            broadcast( new ContentEvent( this ) );
        }
    }
    
    public final void fetch()
    {
        fetch( false );
    }
    
    public final void fetch( final boolean fork )
    {
        fetch( fork, null );
    }
    
    /**
     * With fork set, the whole unforked path runs on a new thread and this call returns at once;
     * the monitor is used from that thread.
     */
    public final void fetch( final boolean fork,
                             final IProgressMonitor monitor )
    {
        if( fork )
        {
            final Thread thread = new Thread()
            {
                public void run()
                {
                    fetch( false, monitor );
                }
            };
            
            thread.start();
        }
        else
        {
            if( monitor != null )
            {
                // A total work of -1 marks the task as having indeterminate progress.
                monitor.beginTask( "Fetching " + this.label + "...", -1 );
            }
            
            Cache cache;
            
            synchronized( caches )
            {
                final Class<?> cl = getClass();
                cache = caches.get( cl );
                
                if( cache == null )
                {
                    cache = new Cache( cl );
                    caches.put( cl, cache );
                }
            }
                        
            T value = null;
            boolean fetchedFromOrigin = false;
            boolean fetchedFromCache = false;
            
            synchronized( this )
            {
                // The serializer is bound to this object through init before id() is called,
                // because id() is the cache key and may depend on the context.
                if( this.serializer != null && ! this.initializedFromCache )
                {
                    this.initializedFromCache = true;
                    
                    this.serializer.init( this );
                    
                    final byte[] content = cache.read( this.serializer.id() );
                    
                    if( content != null )
                    {
                        try
                        {
                            // Cached bytes that fail to deserialize are ignored, so
                            // fetchedFromCache stays false and the origin read below runs instead.
                            value = this.serializer.read( new ByteArrayInputStream( content ) );
                            fetchedFromCache = true;
                            this.fetchFailed = false;
                        }
                        catch( Exception e ) {}
                    }
                }
            }
            
            // The forked fetch started on a cache hit finds initializedFromCache already true, so
            // it goes straight to read() and refreshes the cached value from origin.
            if( fetchedFromCache )
            {
                // We found a cached version so just return it but also fetch from origin in
                // a background thread.
                
                fetch( true );
            }
            else
            {
                try
                {
                    // If read() throws, the exception is logged, a FetchFailedEvent is sent and
                    // the current content is left as it was.
                    value = read();
                    fetchedFromOrigin = true;
                    this.fetchFailed = false;
                }
                catch( Exception e )
                {
                    CloudPlugin.log( e );
                    broadcast( new FetchFailedEvent( this ) );
                    this.fetchFailed = true;
                }
            }
            
            // normalize runs only after a successful origin read, and only when content is already
            // held, because the value is not assigned until below; the origin refresh that follows
            // a cache hit is such a case. disposed() is checked first because available() throws
            // once disposed.
            if( fetchedFromOrigin && ! disposed() && available() )
            {
                value = normalize( value );
            }
            
            if( ( fetchedFromCache || fetchedFromOrigin ) )
            {                
                boolean changed = false;
                
                synchronized( this )
                {
                    // A value equal to the current one produces no ContentEvent, so periodic
                    // refetches that return the same data stay silent.
                    if( ! ObjectUtil.equal( this.content, value ) )
                    {
                        this.content = value;
                        changed = true;
                    }
                }
                    
                // The event is sent outside the lock, so listener code does not run while this
                // object's monitor is held.
                if( changed )
                {
                    broadcast( new ContentEvent( this ) );
                }
            }
                
            synchronized( this )
            {
                // Only origin results are cached, and what gets serialized is this.content,
                // meaning the possibly normalized value just stored. A serialization error is
                // logged and leaves the cache file unchanged.
                if( fetchedFromOrigin && this.serializer != null )
                {
                    byte[] content = null;
                    
                    try
                    {
                        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        this.serializer.write( this.content, stream );
                        content = stream.toByteArray();
                    }
                    catch( Exception e )
                    {
                        CloudPlugin.log( e );
                    }
                    
                    if( content != null )
                    {
                        cache.write( this.serializer.id(), content );
                    }
                }
                
                // Activation happens once, after the first fetch ends, whether or not that fetch
                // succeeded.
                if( ! this.backgroundFetcherActivated )
                {
                    this.backgroundFetcherActivated = true;
                    
                    if( this.backgroundFetcher != null )
                    {
                        this.backgroundFetcher.activate( this );
                    }
                }
            }
            
            if( monitor != null )
            {
                monitor.done();
            }
        }
    }
    
    /**
     * Fetches the value from its origin. Any exception thrown here counts as a failed fetch.
     */
    protected abstract T read()
    
        throws Exception;
    
    /**
     * Lets a subclass merge freshly read content with the content it already holds.
     */
    protected T normalize( final T content )
    {
        // The default keeps the fresh value unchanged.
        return content;
    }
    
    /**
     * The listener context is created on the first attach. A null listener or a disposed object is
     * rejected.
     */
    public final void attach( final Listener listener )
    {
        if( listener == null )
        {
            throw new IllegalArgumentException();
        }
        
        synchronized( this )
        {
            assertNotDisposed();
            
            if( this.listeners == null )
            {
                this.listeners = new ListenerContext();
            }
            
            this.listeners.attach( listener );
        }
    }

    /**
     * Allowed even after dispose. Does nothing when no listener was ever attached.
     */
    public final void detach( final Listener listener )
    {
        if( listener == null )
        {
            throw new IllegalArgumentException();
        }
        
        synchronized( this )
        {
            if( this.listeners != null )
            {
                this.listeners.detach( listener );
            }
        }
    }

    /**
     * The listener context reference is read under the lock and used outside it, so broadcasting
     * never holds this object's monitor.
     */
    private final void broadcast( final Event event )
    {
        if( event == null )
        {
            throw new IllegalArgumentException();
        }
        
        final ListenerContext listeners;
        
        synchronized( this )
        {
            listeners = this.listeners;
        }
        
        if( listeners != null )
        {
            listeners.broadcast( event );
        }
    }

    public final boolean disposed()
    {
        synchronized( this )
        {
            return this.disposed;
        }
    }
    
    /**
     * Idempotent: only the first call clears the state, cancels the background fetcher and
     * broadcasts a DisposeEvent.
     */
    public final void dispose()
    {
        boolean broadcast = false;
        
        synchronized( this )
        {
            if( ! this.disposed )
            {
                this.disposed = true;
                this.label = null;
                this.content = null;
                this.listeners = null;
                
                if( this.backgroundFetcher != null )
                {
                    this.backgroundFetcher.dispose();
                }
                    
                broadcast = true;
            }
        }
        
        if( broadcast )
        {
            broadcast( new DisposeEvent( this ) );
        }
    }
    
    protected final void assertNotDisposed()
    {
        if( disposed() )
        {
            throw new IllegalStateException( alreadyDisposedMessage.format( getClass().getSimpleName() ) );
        }
    }

    /**
     * Base type for the events this class broadcasts; each event carries the RemoteData it came
     * from.
     */
    public abstract static class Event
    
        extends org.eclipse.sapphire.Event
    
    {
        private final RemoteData<?> data;
        
        public Event( final RemoteData<?> data )
        {
            this.data = data;
        }
        
        public RemoteData<?> data()
        {
            return this.data;
        }
    }
    
    public static final class DisposeEvent extends Event
    {
        public DisposeEvent( final RemoteData<?> data )
        {
            super( data );
        }
    }
    
    public static final class ContentEvent extends Event
    {
        public ContentEvent( final RemoteData<?> data )
        {
            super( data );
        }
    }

    public static final class FetchFailedEvent extends Event
    {
        public FetchFailedEvent( final RemoteData<?> data )
        {
            super( data );
        }
    }
    
    /**
     * Periodically refetches one RemoteData, using an interval given as a length plus a TimeUnit.
     */
    public static final class BackgroundFetcher
    {
        private final int intervalLength;
        private final TimeUnit intervalTimeUnit;
        
        /**
         * Shared by every fetcher: a two-thread scheduler created on the first activation while
         * holding the class lock.
         */
        private static ScheduledThreadPoolExecutor backgroundFetchExecutor;

        private ScheduledFuture<?> backgroundFetchFuture;
        
        public BackgroundFetcher( final int intervalLength,
                                  final TimeUnit intervalTimeUnit )
        {
            this.intervalLength = intervalLength;
            this.intervalTimeUnit = intervalTimeUnit;
        }

        private void activate( final RemoteData<?> rd )
        {
            synchronized( BackgroundFetcher.class )
            {
                if( backgroundFetchExecutor == null )
                {
                    backgroundFetchExecutor = new ScheduledThreadPoolExecutor( 2 );
                }
            }
            
            // The first fetch runs one interval after activation, and each later fetch runs one
            // interval after the previous one finishes. For example, with 5 and MINUTES, fetches
            // start at 5 minutes, then 5 minutes after each completion.
            this.backgroundFetchFuture = backgroundFetchExecutor.scheduleWithFixedDelay
            (
                new Runnable()
                {
                    public void run()
                    {
                        rd.fetch();
                    }
                },
                this.intervalLength,
                this.intervalLength,
                this.intervalTimeUnit
            );
        }
        
        private void dispose()
        {
            synchronized( this )
            {
                if( this.backgroundFetchFuture != null )
                {
                    // Passing true interrupts a fetch that is running at that moment.
                    this.backgroundFetchFuture.cancel( true );
                    this.backgroundFetchFuture = null;
                }
            }
        }
    }
    
    /**
     * Persists serialized values per key under a per-class folder. An in-memory map from key to
     * file number and last access time is mirrored in an "Inventory" file, which is rewritten by
     * every read and write.
     */
    private static final class Cache
    {
        private static final class Entry
        {
            /**
             * accessed is a millisecond timestamp used for expiry; file is the number that names
             * the data file inside location.
             */
            public long accessed;
            public int file;
        }
        
        private final Map<String,Entry> entries = new HashMap<String,Entry>();
        private final File location;
        
        public Cache( final Class<?> type )
        {
            // Resolves to
            // <workspace>/.metadata/.plugins/oracle.eclipse.tools.cloud/RemoteData/<fully
            // qualified subclass name>.
            this.location = ResourcesPlugin.getWorkspace().getRoot().getLocation()
                .append( ".metadata" )
                .append( ".plugins" )
                .append( "oracle.eclipse.tools.cloud" )
                .append( RemoteData.class.getSimpleName() )
                .append( type.getName() )
                .toFile();
            
            // Inventory layout: an int entry count, then for each entry an int length, that many
            // bytes of encrypted key, a long access time and an int file number.
            final File f = new File( this.location, "Inventory" );
            
            if( f.exists() )
            {
                DataInputStream in = null;
                
                // On an I/O error the entries loaded so far are kept and the rest are lost.
                try
                {
                    in = new DataInputStream( new BufferedInputStream( new FileInputStream( f ) ) );
                    int size = in.readInt();
                    
                    while( size-- > 0 )
                    {
                        int i = in.readInt();
                        final byte[] keyEncryptedBytes = new byte[ i ];
                        in.readFully( keyEncryptedBytes );
                        // Returns null if decryption fails, for example after the key was
                        // replaced.
                        final String key = decryptAsString( keyEncryptedBytes );
                        
                        final Entry entry = new Entry();
                        entry.accessed = in.readLong();
                        entry.file = in.readInt();
                        
                        this.entries.put( key, entry );
                    }
                }
                catch( IOException e ) {}
                finally
                {
                    if( in != null )
                    {
                        try
                        {
                            in.close();
                        }
                        catch( IOException e ) {}
                    }
                }
            }
        }
        
        /**
         * Returns the decrypted bytes stored under key, or null when there is no entry or its file
         * cannot be read.
         */
        public synchronized byte[] read( final String key )
        {
            if( key == null )
            {
                throw new IllegalArgumentException();
            }
            
            byte[] content = null;
            
            final Entry entry = this.entries.get( key );
            
            if( entry != null )
            {
                // Reading refreshes the access time, so a value read at least once a week never
                // expires.
                entry.accessed = System.currentTimeMillis();
                    
                final File f = new File( this.location, String.valueOf( entry.file ) );
                
                if( f.exists() )
                {
                    FileInputStream in = null;
                    
                    try
                    {
                        in = new FileInputStream( f );
                        final ByteArrayOutputStream out = new ByteArrayOutputStream();
                        
                        try
                        {
                            // Reads the whole file in 4096-byte chunks before decrypting, since
                            // decryption needs the complete ciphertext.
                            final byte[] buf = new byte[ 4096 ];
                            int count = in.read( buf );
                            
                            while( count != -1 )
                            {
                                out.write( buf, 0, count );
                                count = in.read( buf );
                            }
                            
                            content = decrypt( out.toByteArray() );
                        }
                        finally
                        {
                            try
                            {
                                out.close();
                            }
                            catch( IOException e ) {}
                        }
                    }
                    catch( IOException e ) {}
                    finally
                    {
                        if( in != null )
                        {
                            try
                            {
                                in.close();
                            }
                            catch( IOException e ) {}
                        }
                    }    
                }
                
                // A missing file, an I/O error or a failed decryption all drop the entry, so the
                // next fetch reads from origin.
                if( content == null )
                {
                    this.entries.remove( key );
                }
            }
            
            // prune also rewrites the inventory, so the updated access time is saved to disk.
            prune();
            
            return content;
        }
        
        /**
         * Stores content under key, reusing the key's file number when the key is already known.
         */
        public synchronized void write( final String key,
                                        final byte[] content )
        {
            if( key == null )
            {
                throw new IllegalArgumentException();
            }
            
            if( content == null )
            {
                throw new IllegalArgumentException();
            }

            Entry entry = this.entries.get( key );
            
            if( entry == null )
            {
                entry = new Entry();

                // A new entry gets one more than the highest file number in use. For example, with
                // files 1 and 3 the new one is 4, and with no entries it is 1.
                int file = 0;

                for( Entry existing : this.entries.values() )
                {
                    file = Math.max( file, existing.file );
                }

                entry.file = file + 1;
                
                this.entries.put( key, entry );
            }
            
            entry.accessed = System.currentTimeMillis();
            
            // The directory is created on first use. If that fails, IllegalStateException
            // propagates to fetch.
            if( ! this.location.exists() && ! this.location.mkdirs() )
            {
                throw new IllegalStateException();
            }
            
            final File f = new File( this.location, String.valueOf( entry.file ) );
            
            FileOutputStream fout = null;
            
            try
            {
                // If encryption fails, the error is logged and no file is written, but the entry
                // stays in the inventory.
                final byte[] encrypted = encrypt( content );
                
                if( encrypted == null )
                {
                    throw new IOException();
                }
                
                fout = new FileOutputStream( f );
                fout.write( encrypted );
            }
            catch( IOException e )
            {
                CloudPlugin.log( e );
            }
            finally
            {
                if( fout != null )
                {
                    try
                    {
                        fout.close();
                    }
                    catch( IOException e ) {}
                }
            }
            
            prune();
        }
        
        /**
         * Removes expired entries along with their files, then rewrites the whole inventory from
         * the map.
         */
        private void prune()
        {
            final long now = System.currentTimeMillis();
            final Iterator<Entry> itr = this.entries.values().iterator();
            
            while( itr.hasNext() )
            {
                final Entry entry = itr.next();
                
                // For example, an entry last accessed 604,800,001 ms ago is removed, while one
                // accessed exactly 604,800,000 ms ago is kept.
                if( now - entry.accessed > CACHE_EXPIRATION )
                {
                    itr.remove();
                    
                    // A data file that cannot be deleted throws IllegalStateException out of read
                    // or write, after the entry has already left the map.
                    if( ! new File( this.location, String.valueOf( entry.file ) ).delete() )
                    {
                        throw new IllegalStateException();
                    }
                }
            }
            
            // Write the inventory
            
            if( ! this.location.exists() && ! this.location.mkdirs() )
            {
                throw new IllegalStateException();
            }
            
            DataOutputStream out = null;
            
            try
            {
                // Opening with FileOutputStream truncates the file, so the inventory is always
                // written from scratch.
                out = new DataOutputStream( new BufferedOutputStream( new FileOutputStream( new File( this.location, "Inventory" ) ) ) );
                out.writeInt( this.entries.size() );
                
                for( Map.Entry<String,Entry> mapEntry : this.entries.entrySet() )
                {
                    if( mapEntry.getKey() == null )
                    {
                        continue;
                    }
                    
                    final byte[] key = encrypt( mapEntry.getKey() );
                    
                    if( key == null )
                    {
                        throw new IOException();
                    }
                    
                    final Entry entry = mapEntry.getValue();
                    
                    out.writeInt( key.length );
                    out.write( key );
                    out.writeLong( entry.accessed );
                    out.writeInt( entry.file );
                }
                
                out.flush();
            }
            catch( IOException e )
            {
                CloudPlugin.log( e );
            }
            finally
            {
                if( out != null )
                {
                    try
                    {
                        out.close();
                    }
                    catch( IOException e ) {}
                }
            }
        }
        
        /**
         * A new cipher is created on each call. With PKCS5 padding the output is the input length
         * rounded up to the next multiple of 16, for example 20 bytes become 32 and 16 bytes
         * become 32. Returns null on failure.
         */
        private static byte[] encrypt( byte[] input )
        {
            if( input == null )
            {
                throw new IllegalArgumentException();
            }
            
            try
            {
                final Cipher cipher = Cipher.getInstance( "AES/ECB/PKCS5Padding" );
                cipher.init( Cipher.ENCRYPT_MODE, cacheEncryptionKey );
                
                return cipher.doFinal( input );
            }
            catch( Exception e )
            {
                CloudPlugin.log( e );
            }
            
            return null;
        }

        /**
         * Keys are encoded as UTF-8 before encryption, matching decryptAsString.
         */
        private static byte[] encrypt( String input )
        {
            if( input == null )
            {
                throw new IllegalArgumentException();
            }
            
            try
            {
                return encrypt( input.getBytes( StandardCharsets.UTF_8 ) );
            }
            catch( Exception e )
            {
                CloudPlugin.log( e );
            }
            
            return null;
        }

        /**
         * Returns null when the key is missing or wrong, or the padding is corrupt, and the caller
         * treats that as no content.
         */
        private static byte[] decrypt( byte[] input )
        {
            if( input == null )
            {
                throw new IllegalArgumentException();
            }
            
            try
            {
                final Cipher cipher = Cipher.getInstance( "AES/ECB/PKCS5Padding" );                
                cipher.init( Cipher.DECRYPT_MODE, cacheEncryptionKey );                
                
                return cipher.doFinal( input );
            }
            catch( Exception e )
            {
                CloudPlugin.log( e );
            }
            
            return null;
        }
        
        private static String decryptAsString( byte[] input )
        {
            if( input == null )
            {
                throw new IllegalArgumentException();
            }
            
            try
            {
                // If decrypt returned null, the String constructor throws NullPointerException,
                // which is caught below, so this method also returns null.
                return new String( decrypt( input ), "UTF-8" );
            }
            catch( Exception e )
            {
                CloudPlugin.log( e );
            }
            
            return null;
        }
    }
    
    /**
     * Converts a RemoteData value to and from bytes for the cache. id() is the key under which the
     * value is stored.
     */
    public abstract static class Serializer<T>
    {
        private RemoteData<T> context;
        
        protected final void init( final RemoteData<T> context )
        {
            this.context = context;
        }
        
        protected final RemoteData<T> context()
        {
            return this.context;
        }
        
        public abstract String id();
        public abstract T read( InputStream in ) throws Exception;
        public abstract void write( T value, OutputStream out ) throws Exception;
    }
    
}
