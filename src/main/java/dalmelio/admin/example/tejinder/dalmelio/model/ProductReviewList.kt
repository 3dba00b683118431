/*
 * Maps a review response for Moshi, reading the JSON keys "Status" and "Status_Response".
 */
package dalmelio.admin.example.tejinder.dalmelio.model

import com.squareup.moshi.Json

class ProductReviewList(
        @field:Json(name = "Status") val status: Int,
        @field:Json(name = "Status_Response") val status_Response: List<ReviewDetails>
)
