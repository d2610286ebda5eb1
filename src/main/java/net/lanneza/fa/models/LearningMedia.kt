package net.lanneza.fa.models

import net.lanneza.fa.api.modle.Creator

// type: 0 is a YouTube video, 1 a podcast and 2 an article. date is yyyy-MM-dd; imageFile and
// podcastFile are paths on the content host.
data class LearningMedia(
    val id: String,
    val type: Int,
    val category: String,
    val title: String,
    val date: String,
    val description: String,
    val creator: Creator,
    val youtubeUrl: String,
    val imageFile: String,
    val podcastFile: String
)
