/*
 * Holds three nullable integer rates, read-only from outside, with a readable toString.
 */
package cl.talvatra.metroapp.model

class Rate {
    var m_to_f: Int? = null
        private set
    var sa_su_ho: Int? = null
        private set
    var stu: Int? = null
        private set

    override fun toString(): String =
        "Rate(m_to_f=$m_to_f, sa_su_ho=$sa_su_ho, stu=$stu)"
}
