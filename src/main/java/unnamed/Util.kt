package unnamed

object Util {
    // The id follows v= in watch URLs, youtu.be/ in short ones and /embed/ in embed ones.
    private val youtubeIdPattern = Regex("(?:[?&]v=|youtu\\.be/|/embed/)([\\w-]+)")

    /**
     * youtu.be/dQw4w9WgXcQ?t=3 gives dQw4w9WgXcQ; a URL that matches no form gives "".
     */
    fun getYoutubeId(url: String): String = youtubeIdPattern.find(url)?.groupValues?.get(1) ?: ""
}
