/*
 * Carries one delivery mode's fee amount, note, id and free marker, all kept as strings.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class ConvenienceFeesList(val delivery_mode: String,
                          val amount: String,
                          val delivery_note: String,
                          val delivery_mode_id: String,
                          val free: String
) {

}
