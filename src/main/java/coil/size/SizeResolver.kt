package coil.size

// Resolves the size used to load an image
public fun interface SizeResolver {

    /* Compute the size. Suspend to wait for layout if necessary */
    public suspend fun size(): Size

    public companion object {

        /* Create a resolver that always returns the given size */
        public operator fun invoke(size: Size): SizeResolver = object : SizeResolver {
            // The same size is returned on every call, so nothing suspends and layout is never
            // awaited.
            override suspend fun size() = size
        }
    }
}
