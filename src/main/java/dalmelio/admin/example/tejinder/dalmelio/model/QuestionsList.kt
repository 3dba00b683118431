/*
 * Holds exactly five read-only strings; as a plain class, instances compare by identity.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class QuestionsList(
        val one:String,
        val two:String,
        val three:String,
        val four:String,
        val five:String
)
