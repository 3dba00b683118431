/*
 * Holds one content page's name, title, description and URL as plain strings.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class CmsInfoList(
    val page_name: String,
    val page_title: String,
    val page_description: String,
    val page_url: String
) {
}
