/*
 * Declares a class with no fields or members, so it carries no data.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class ProColorsSizeStatusResponse(
) {
}
